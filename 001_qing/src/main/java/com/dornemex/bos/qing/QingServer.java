/*
 * Starts the server: the constructor points the file store at its root, registers the custom
 * strategies, schedule job handlers, reference handlers and preset factories, runs the schema
 * script, and binds an HTTP server to localhost. main fills in default system properties before
 * building it, and start then runs the schedule engine and the HTTP server. Each POST to
 * /<ServiceSimpleName>/<method> is served on a pool thread. The body is parsed as form fields, a
 * fresh service instance gets the shared executor, transaction manager, schedule engine and a
 * per-request context, and the method's bytes become the reply.
 */
package com.dornemex.bos.qing;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.strategy.CustomDBStrategy;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.common.strategy.integrated.IntegratedHelperStrategy;
import com.dornemex.bos.qing.common.strategy.transaction.TransactionFactoryStrategy;
import com.dornemex.bos.qing.data.service.BizDataClient;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.fontlibrary.domain.FontLibIntegratedTool;
import com.dornemex.bos.qing.imagelibrary.ImageLibraryService;
import com.dornemex.bos.qing.imexport.service.AbstractQHFDMService;
import com.dornemex.bos.qing.imexport.service.QHFDsbDesignService;
import com.dornemex.bos.qing.imexport.service.QHFRuntimeDsbService;
import com.dornemex.bos.qing.imexport.strategy.QHFStrategy;
import com.dornemex.bos.qing.manage.accessanalysis.AccessAnalysisService;
import com.dornemex.bos.qing.manage.domain.impl.SubjectManageDomain;
import com.dornemex.bos.qing.manage.handover.HandOverService;
import com.dornemex.bos.qing.manage.resourcestatistics.StatisticsService;
import com.dornemex.bos.qing.preset.domain.PresetManageDomain;
import com.dornemex.bos.qing.preset.strategy.QingPresetStrategy;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.target.lapp.LappService;
import com.dornemex.bos.qing.publish.target.lapp.PushExecuteJobHandler;
import com.dornemex.bos.qing.publish.target.email.EmailPublishExecuteHandler;
import com.dornemex.bos.qing.publish.target.lapp.strategy.LappStrategy;
import com.dornemex.bos.qing.publish.thumbnail.UpdateLappThumbnailJobHandler;
import com.dornemex.bos.qing.resource.ResourceManagerFactory;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.schedule.ScheduleEngine;
import com.dornemex.bos.qing.subject.ExtractThemeDataJobHandler;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.workbench.model.RefHandlerType;
import com.dornemex.bos.qing.workbench.reference.RefHandlerFactory;
import com.dornemex.bos.qing.workbench.reference.WorkbenchCardIdUpdater;
import com.dornemex.bos.qing.workbench.reference.datasource.BillDataSourceGenerator;
import com.dornemex.bos.qing.workbench.reference.datasource.PublishDataSourceFactory;
import com.dornemex.bos.qing.workbench.reference.datasource.SubjectPublishDataSourceGenerator;
import com.dornemex.bos.qing.workbench.reference.refhandler.DsbRefHandler;
import com.dornemex.bos.qing.workbench.reference.refhandler.QingRefHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start: reads the settings, opens the database and runs the schema script, creates the
 * platform's parts, serves POST /&lt;ServiceSimpleName&gt;/&lt;method&gt; with form parameters and
 * starts the schedule engine. The caller's user id comes in the X-Qing-User header.
 */
public class QingServer {

    /**
     * The value is copied unchecked into the request context's user id; a request without the
     * header runs with a null user.
     */
    public static final String USER_HEADER = "X-Qing-User";

    /** The services this build serves. */
    private static final Class<?>[] SERVICES = { AccessAnalysisService.class, StatisticsService.class, LappService.class,
            AbstractQHFDMService.class, ImageLibraryService.class, QHFDsbDesignService.class, QHFRuntimeDsbService.class,
            HandOverService.class };

    private final Map<String, Class<?>> services = new HashMap<String, Class<?>>();
    private final DBExcuter dbExcuter;
    private final TransactionManagement tx;
    private final ScheduleEngine scheduleEngine;
    private final HttpServer httpServer;

    /**
     * The executor must exist before the strategies, job handlers and utilities that are handed
     * it, and the handlers must be registered before start lets the engine run jobs.
     */
    public QingServer(String dbUrl, File fileStoreRoot, int port) throws IOException, SQLException {
        FileFactory.setRoot(fileStoreRoot);
        CustomStrategyRegistrar.register(new IntegratedHelperStrategy());
        CustomStrategyRegistrar.register(new LappStrategy());
        CustomStrategyRegistrar.register(new QHFStrategy());
        dbExcuter = new DBExcuter(dbUrl);
        tx = new TransactionManagement(dbExcuter);
        CustomStrategyRegistrar.register(new CustomDBStrategy(dbExcuter));
        CustomStrategyRegistrar.register(new TransactionFactoryStrategy(dbExcuter));
        scheduleEngine = new ScheduleEngine(dbExcuter, Long.getLong("qing.schedule.poll.millis", 1000L));
        scheduleEngine.registerHandler("pushExecute", new PushExecuteJobHandler(dbExcuter, tx, scheduleEngine));
        scheduleEngine.registerHandler("updateLappThumbnail", new UpdateLappThumbnailJobHandler(dbExcuter, tx, scheduleEngine));
        scheduleEngine.registerHandler("emailPublishExecute", new EmailPublishExecuteHandler(dbExcuter, tx, scheduleEngine));
        scheduleEngine.registerHandler(SubjectManageDomain.EXTRACT_THEME_DATA_JOB, new ExtractThemeDataJobHandler(dbExcuter, tx, scheduleEngine));
        OpLogUtil.setDbExcuter(dbExcuter);
        ResourceManagerFactory.setDbExcuter(dbExcuter);
        CustomStrategyRegistrar.register(new QingPresetStrategy());
        // Strategies found through ServiceLoader are registered after the built-in ones.
        for (ICustomStrategy plugInStrategy : ServiceLoader.load(ICustomStrategy.class)) {
            CustomStrategyRegistrar.register(plugInStrategy);
        }
        RefHandlerFactory.register(RefHandlerType.qing, QingRefHandler.class);
        RefHandlerFactory.register(RefHandlerType.dashboard, DsbRefHandler.class);
        RefHandlerFactory.register(RefHandlerType.rpt, DsbRefHandler.class);
        RefHandlerFactory.register(RefHandlerType.metric, DsbRefHandler.class);
        PublishDataSourceFactory.register(PublishSourceEnum.bill, BillDataSourceGenerator.class);
        PublishDataSourceFactory.register(PublishSourceEnum.subject, SubjectPublishDataSourceGenerator.class);
        PresetManageDomain.PresetFontLibFactory.register(new FontLibIntegratedTool());
        PresetManageDomain.PresetCardIdUpdaterFactory.register(new WorkbenchCardIdUpdater(dbExcuter));
        // The "\\A" delimiter makes Scanner return the whole stream as one token, so the script
        // runs as a single string split by executeScript.
        InputStream schema = QingServer.class.getResourceAsStream("/qing-schema.sql");
        try {
            dbExcuter.executeScript(new Scanner(schema, "UTF-8").useDelimiter("\\A").next());
        } finally {
            schema.close();
            // Closes the connection this thread opened for the script, so the constructing thread
            // holds no connection once setup ends.
            dbExcuter.release();
        }
        for (Class<?> service : SERVICES) {
            services.put(service.getSimpleName(), service);
        }
        // Port 0 lets the system pick a free port, which getPort then reports.
        httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // At most eight requests run at once; each pool thread gets its own connection from the
        // executor's per-thread connection.
        httpServer.setExecutor(Executors.newFixedThreadPool(8));
    }

    public static void main(String[] args) throws Exception {
        // Each default applies only when the property is unset, so a -D option given at launch
        // wins.
        if (System.getProperty("qing.lightapp.serverurl") == null) {
            System.setProperty("qing.lightapp.serverurl", "http://localhost:8091/");
        }
        if (System.getProperty(BizDataClient.SERVER_URL) == null) {
            System.setProperty(BizDataClient.SERVER_URL, "http://localhost:8092/");
        }
        QingServer server = new QingServer(
                System.getProperty("qing.db.url", "jdbc:h2:file:./qing-data/qing;MODE=MSSQLServer"),
                new File(System.getProperty("qing.filestore.root", "qing-data/files")),
                Integer.parseInt(System.getProperty("qing.http.port", "8090")));
        server.start();
        System.out.println("Qing server on port " + server.getPort());
    }

    public void start() {
        // The schedule engine starts before requests are accepted.
        scheduleEngine.start();
        httpServer.start();
    }

    public void stop() {
        // stop(0) closes the listener without waiting for exchanges in progress. The cast below
        // holds because the constructor installed a fixed thread pool.
        httpServer.stop(0);
        ((ExecutorService) httpServer.getExecutor()).shutdown();
        scheduleEngine.stop();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // A path such as "/StatisticsService/list" splits into "", "StatisticsService" and
            // "list", so exactly three parts are needed. "/StatisticsService" gives two parts and
            // ends in 404.
            String[] path = exchange.getRequestURI().getPath().split("/");
            Class<?> serviceClass = path.length == 3 ? services.get(path[1]) : null;
            Method method = serviceClass == null ? null : findMethod(serviceClass, path[2]);
            // An unknown service, an unknown method or any verb but POST all get an empty 404.
            if (!"POST".equals(exchange.getRequestMethod()) || method == null) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            byte[] body = call(serviceClass, method, exchange);
            reply(exchange, 200, body == null ? new byte[0] : body);
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Searches public methods, inherited ones included, and returns the first one that getMethods
     * lists with the given name, a byte[] return type, and either no parameters or a single Map
     * parameter. Other overloads of that name are not callable over HTTP.
     */
    private static Method findMethod(Class<?> serviceClass, String name) {
        for (Method method : serviceClass.getMethods()) {
            if (method.getName().equals(name) && method.getReturnType() == byte[].class
                    && (method.getParameterTypes().length == 0
                    || method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == Map.class)) {
                return method;
            }
        }
        return null;
    }

    private byte[] call(Class<?> serviceClass, Method method, HttpExchange exchange) throws Exception {
        // The body is read in full before the service runs.
        Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
        QingContext qingContext = new QingContext();
        qingContext.setUserId(exchange.getRequestHeaders().getFirst(USER_HEADER));
        // A new instance per request, so services hold no state between calls; the shared objects
        // are injected below according to the interfaces the instance implements.
        Object service = serviceClass.newInstance();
        if (service instanceof IDBAccessable) {
            ((IDBAccessable) service).setDbExcuter(dbExcuter);
            ((IDBAccessable) service).setTx(tx);
        }
        if (service instanceof IQingContextable) {
            ((IQingContextable) service).setQingContext(qingContext);
        }
        if (service instanceof IScheduleEngineable) {
            ((IScheduleEngineable) service).setScheduleEngine(scheduleEngine);
        }
        // Binds the context so code without a context parameter can read it through
        // QingContext.getCurrent.
        QingContext.setCurrent(qingContext);
        try {
            return (byte[]) (method.getParameterTypes().length == 0 ? method.invoke(service) : method.invoke(service, params));
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so serve reports the service's own exception; a
            // thrown Error is wrapped in a plain Exception instead.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new Exception(e.getCause());
        } finally {
            // Pool threads are reused, so the next request on this thread must neither see this
            // caller's context nor reuse this connection. The connection is closed even when the
            // method fails.
            QingContext.setCurrent(null);
            dbExcuter.release();
        }
    }

    /**
     * Splits on '&' and decodes names and values as UTF-8, with '+' read as a space. For example,
     * "a=1&b&c=x%20y" gives a=1, b="" and c="x y". Empty pieces are skipped, so an empty body
     * gives an empty map, and a repeated name keeps its last value.
     */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1; the bytes are decoded once at the end, so a multi-byte
        // character split across buffers stays intact.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json;charset=UTF-8" : "text/plain");
        // A length of -1 tells the HTTP server there is no body, so empty replies carry none.
        // Otherwise the exact length is sent. JSON content type is claimed only for 200.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
