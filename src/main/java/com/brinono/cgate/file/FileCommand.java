/*
 * Routes the FILE command at access level 5, registering one handler object for each subcommand
 * word: upload, download, md5, dir, ls, delete and mkdir.
 */
package com.brinono.cgate.file;

import unnamed.AccessLevel;
import unnamed.CommandRouter;
import unnamed.DeleteFileCommand;
import unnamed.DirectoryListCommand;
import unnamed.FileDownloadCommand;
import unnamed.MakeDirCommand;
import unnamed.Md5Command;
import unnamed.UploadCommand;

public class FileCommand extends CommandRouter {

    public FileCommand() {
        accessControl = new AccessLevel(5);
        name = "FILE";
        
        register("upload", new UploadCommand());
        register("download", new FileDownloadCommand());
        register("md5", new Md5Command());
        // dir and ls are both served by DirectoryListCommand, each with its own separate instance.
        register("dir", new DirectoryListCommand());
        register("ls", new DirectoryListCommand());
        register("delete", new DeleteFileCommand());
        register("mkdir", new MakeDirCommand());
    }

}
