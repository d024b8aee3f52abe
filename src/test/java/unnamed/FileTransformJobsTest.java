/*
 * Drives the FILE jobs and the TRANSFORM jobs through one server, then checks HashedFile's name
 * rules directly. The ordered tests share the directory d and the file d/a.txt under files in the
 * server directory, which the tests in turn create, upload, list, hash, download, delete and then
 * escape from, so each depends on the one before it. The unordered tests write their own files in
 * the server directory and do not touch d.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinono.cgate.file.ControlledFileException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The FILE jobs (under file.base = files) and the TRANSFORM jobs typed at a client; then the file sandbox. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileTransformJobsTest
{
    static TestServer server;
    static TestServer.Client c;
    static Path base;

    @BeforeAll
    static void start() throws Exception
    {
        server = new TestServer("file.base=files");
        // The base directory must exist before server.start, which reads file.base.
        base = Files.createDirectories(server.dir.resolve("files"));
        server.start();
        c = server.client();
    }

    @AfterAll
    static void stop() throws Exception
    {
        c.close();
        server.close();
    }

    @Test
    @Order(1)
    void mkdir() throws Exception
    {
        assertEquals("200 OK.", c.ask("FILE MKDIR d"));
        assertTrue(Files.isDirectory(base.resolve("d")));
    }

    @Test
    @Order(2)
    void upload() throws Exception
    {
        // The upload is a heredoc: the body line is base64, and the END line is sent through ask,
        // so the single reply is read once the terminator arrives.
        c.out.write("FILE UPLOAD d/a.txt << END\r\naGVsbG8gd29ybGQK\r\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals("200 OK.", c.ask("END"));
        assertEquals("hello world\n", Files.readString(base.resolve("d/a.txt")));
    }

    @Test
    @Order(3)
    void dirAndLs() throws Exception
    {
        List<String> dir = c.send("FILE DIR d");
        // toRealPath is compared because the server reports the resolved directory, which can
        // differ from the temp path (for example through a symlink); the reported size of 12 bytes
        // matches the uploaded text.
        assertEquals("304-directory=\"" + base.resolve("d").toRealPath() + "\" files=1", dir.get(0));
        assertTrue(dir.get(1).startsWith("305 name=\"a.txt\" size=12 modified="), dir.get(1));
        // A listing of the base marks directories with a trailing slash.
        assertTrue(c.send("FILE LS").get(1).startsWith("305 name=\"d/\""));
    }

    @Test
    @Order(4)
    void md5() throws Exception
    {
        // The hash is of the bytes uploaded in test 2.
        assertEquals("302 File=d/a.txt MD5Hash=6f5902ac237024bdd0c176cb93063dc4", c.ask("FILE MD5 d/a.txt"));
    }

    @Test
    @Order(5)
    void download() throws Exception
    {
        // The download sends the content back base64-encoded on one 347 line, identical to the
        // uploaded body.
        assertEquals(List.of("345-Start file download for file: d/a.txt", "347-aGVsbG8gd29ybGQK", "346 End file download"),
                c.send("FILE DOWNLOAD d/a.txt"));
    }

    @Test
    @Order(6)
    void delete() throws Exception
    {
        assertEquals("200 OK.", c.ask("FILE DELETE d/a.txt"));
        assertFalse(Files.exists(base.resolve("d/a.txt")));
        // With no name the command fails with a 400 reply, so file.base itself is never deleted.
        assertTrue(c.ask("FILE DELETE").startsWith("400"), "no name: file.base itself stays");
    }

    @Test
    @Order(7)
    void aNameLeavingFileBaseIsRefused() throws Exception
    {
        // A .. element is refused before any file is opened.
        assertEquals("408 Operation failed: Illegal path element in filename ../config/access.txt",
                c.ask("FILE DOWNLOAD ../config/access.txt"));
    }

    @Test
    void transformFile() throws Exception
    {
        // TRANSFORM FILE names are resolved in the server directory, not under file.base.
        Files.writeString(server.dir.resolve("in.xml"), "<a><b/><b/></a>");
        Files.writeString(server.dir.resolve("count.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:template match=\"/\">b=<xsl:value-of select=\"count(//b)\"/></xsl:template></xsl:stylesheet>");
        // The stylesheet counts the b elements; the input holds two, so out.txt reads b=2.
        assertEquals("200 OK.", c.ask("TRANSFORM FILE in.xml count.xsl out.txt"));
        assertEquals("b=2", Files.readString(server.dir.resolve("out.txt")));
    }

    @Test
    void transformProject() throws Exception
    {
        assertEquals("200 OK.", c.ask("PROJECT NEW T"));
        assertEquals("200 OK.", c.ask("PROJECT SAVE T"));
        // --test only compares DB versions; with both at 2.2 nothing is transformed.
        assertEquals(List.of("199-current DBVersion is: 2.2", "199-wanted DBVersion is: 2.2",
                "199-DBVersions match, no transform required", "200 OK."), c.send("TRANSFORM PROJECT --test T"));
        assertEquals("200 OK.", c.ask("TRANSFORM PROJECT T"));
    }

    @Test
    void fileNamesStayUnderFileBase() throws Exception
    {
        // Parent steps, absolute paths, backslashes, a home prefix and a drive prefix are each
        // refused, and the name is used as the failure message.
        for (String name : new String[] { "../x", "a/../../x", "/etc/passwd", "\\x", "~/x", "C:x" })
            assertThrows(ControlledFileException.class, () -> new HashedFile(name), name);
        // A plain relative name resolves against "." in this test process.
        assertEquals(new File(".", "a/b.txt"), new HashedFile("a/b.txt").file);
    }
}
