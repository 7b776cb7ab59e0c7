/*
 * Starts the application: createContext scans three package roots into a Spring annotation
 * context, hands that context to SpringBean and runs the classpath script schema.sql through
 * MysqlServer. start then builds an embedded Tomcat whose root context sends every request to one
 * FormServlet. main reads server.port (8080 when unset), starts the server and waits on it. The
 * tomcat field is set only by start, so getPort needs start to have run first.
 */
package com.sytenix;

import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.mis.core.FormServlet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the platform: builds the Spring context, applies schema.sql to MariaDB and serves the
 * pages on embedded Tomcat at the port from settings.
 */
public class PlatformServer {
    /**
     * Null until start runs, so both getPort and the await in main depend on start having been
     * called.
     */
    private Tomcat tomcat;

    public static void main(String[] args) throws Exception {
        PlatformServer server = new PlatformServer();
        server.start(ServerConfig.getInt("server.port", 8080));
        // Keeps the main thread waiting until the Tomcat server is shut down.
        server.tomcat.getServer().await();
    }

    /** Builds the context and applies the schema, without serving pages. */
    public static AnnotationConfigApplicationContext createContext() throws IOException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.scan("com.sytenix", "site.diteng", "cn.cerc");
        context.refresh();
        // The context is registered before the schema script runs and before any request arrives.
        SpringBean.setContext(context);
        try (InputStream in = PlatformServer.class.getResourceAsStream("/schema.sql")) {
            // The whole script is read as UTF-8 and passed to MysqlServer as a single string.
            MysqlServer.runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // Runs in finally, so the database resources are released even when the script throws.
            MysqlServer.release();
        }
        return context;
    }

    public void start(int port) throws IOException, LifecycleException {
        createContext();
        tomcat = new Tomcat();
        tomcat.setPort(port);
        // Each port gets its own work directory: port 8080 gives the system temp directory plus
        // /sytenix-tomcat-8080.
        tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/sytenix-tomcat-" + port);
        // Calling getConnector creates the connector for the port set above, so the started server
        // listens on it.
        tomcat.getConnector();
        Context web = tomcat.addContext("", null);
        Tomcat.addServlet(web, "forms", new FormServlet());
        // With "/" as the default mapping, every path with no other mapping goes to FormServlet.
        web.addServletMappingDecoded("/", "forms");
        tomcat.start();
    }

    public int getPort() {
        // Returns the port the connector actually bound, which is the chosen one when start(0)
        // lets the system pick a port.
        return tomcat.getConnector().getLocalPort();
    }
}
