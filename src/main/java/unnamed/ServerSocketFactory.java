package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds plain or TLS server sockets. Plain ones use command-local-address, TLS ones use
 * secure.bind-address, and TLS ones take their port from an offset added to secure.port-base.
 */
final public class ServerSocketFactory
  {
    private static final String keyAlgorithm = "sunx509";

    private static final String defaultKeystorePassword = "<keystore-password>";

    /**
     *  Create a ServerSocket instance. A plain socket is bound to the
     *   given port as is. A secure socket is bound to the given port
     *   added to the secure.port-base parameter (20123 if that is not
     *   a number).
     *
     *  @param port  the port, or the offset from the secure base port.
     *  @param secure if true, return an SSL server socket; if false, just
     *   a normal server socket.
     */
  
    public static ServerSocket createServerSocket2(int port, boolean secure)
        throws Exception
      {
        // i is the port actually bound; basePort matters only on the secure path.
        int i, basePort;
        if (!secure)
            i = port;
        else
          {
            basePort = 0;
            try
              {
                // Example: secure.port-base 20000 and port 3 binds 20003. A missing or non-numeric
                // value makes parseInt throw, so the base becomes 20123 and port 3 binds 20126.
                basePort = (Integer.parseInt(ConfigProperties.getParameter("secure.port-base")));
              }
            catch (NumberFormatException ignore)
              {
                basePort = 20123;
              };
            i = basePort + port;
          }
        String localAddress = ConfigProperties.getParameter("command-local-address");
        if (secure)
            localAddress = ConfigProperties.getParameter("secure.bind-address");
        InetAddress ia = null;
        // A null or empty address leaves ia null, which binds every local interface. A backlog of
        // 0 lets the socket pick its default.
        if (localAddress != null && localAddress.length() > 0)
          {
            try
              {
                ia = InetAddress.getByName(localAddress);
              } catch (Exception ex)
              {
                // An unresolvable address is logged and falls back to all interfaces, not to a
                // failure.
                Log.logEvent(1, 981, null, "Bad bind address for " +
                    (secure ? "secure ":"") + "interfaces, binding to ALL local interfaces");
                ia = null;
              };
          };
        if (!secure)
            return (new ServerSocket(i, 0, ia));
        /* Create SSL socket */
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(keyAlgorithm);
        KeyStore ks = KeyStore.getInstance("JKS");
        File keyStoreDirectory = new File (ConfigProperties.getParameter("secure.keystore-dir")); 
        File keyStoreFile = new File(keyStoreDirectory, ConfigProperties.getParameter("secure.keystore-file")); 
        String keyStorePassword = ConfigProperties.getParameter("secure.keystore-password", defaultKeystorePassword);
        ks.load(new FileInputStream(keyStoreFile), keyStorePassword.toCharArray());
        // The same password opens the keystore and unlocks its private keys.
        keyManagerFactory.init(ks, keyStorePassword.toCharArray());
        TrustManagerFactory trustManagerFactory = 
            TrustManagerFactory.getInstance(keyAlgorithm);
        // Trust comes from the same keystore, so peers are checked against its certificates.
        trustManagerFactory.init(ks);
        KeyManager[] km = keyManagerFactory.getKeyManagers();
        TrustManager[] tm = trustManagerFactory.getTrustManagers();
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(km, tm, null);
        SSLServerSocketFactory sslFactory = 
            sslContext.getServerSocketFactory();
        SSLServerSocket sslSocket = (SSLServerSocket)
          sslFactory.createServerSocket(i, 0, ia);
        // Client certificates are demanded only when secure.client-auth is "yes", in any case.
        sslSocket.setNeedClientAuth( // false by default
          (ConfigProperties.getParameter("secure.client-auth", "no").equalsIgnoreCase("yes")));
        return sslSocket;
      };
  };
