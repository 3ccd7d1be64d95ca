/*
 * Drives the cached example service from the command line, then serves the cache admin page. Each
 * argument is parsed as a customer id, and both service methods are called twice for that id.
 * Comparing getComputedCount before and after each call shows whether the method body ran or the
 * result came from the cache.
 */
package com.soldania.example;

import com.soldania.common.cache.admin.CommonCacheAdminServlet;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the example context, calls the service twice for each id given, then serves the cache
 * admin servlet at /cacheAdmin on 127.0.0.1 (port from -Dport, default 8080) until stopped.
 */
public final class ExampleMain {

    private ExampleMain() {
    }

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
        CustomerService service = context.getBean(CustomerService.class);
        for (String arg : args) {
            int id = Integer.parseInt(arg);
            for (int call = 0; call < 2; call++) {
                // The counter grows only when a method body runs, so an unchanged count after the
                // call means the value came from the cache.
                int computed = service.getComputedCount();
                Object customer = service.findCustomer(id);
                print(customer, service.getComputedCount() > computed);
                computed = service.getComputedCount();
                Object orders = service.findOrders(id);
                print(orders, service.getComputedCount() > computed);
            }
        }

        int port = Integer.getInteger("port", 8080);
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(CommonCacheAdminServlet.class, "/cacheAdmin");
        server.setHandler(handler);
        server.start();
        System.out.println("Cache admin: http://127.0.0.1:" + port + "/cacheAdmin");
        // join blocks the main thread until the server stops, so the admin page stays available.
        server.join();
    }

    private static void print(Object value, boolean computed) {
        System.out.println((computed ? "computed:   " : "from cache: ") + value);
    }
}
