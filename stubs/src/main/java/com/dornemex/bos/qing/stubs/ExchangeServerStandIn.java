package com.dornemex.bos.qing.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for an Exchange server's web services (EWS, /ews/Exchange.asmx): an HTTP server on
 * localhost that answers the two SOAP calls the program makes, sending a mail (CreateItem) and
 * binding the Inbox (GetFolder), and keeps every mail it was asked to send. It is not Exchange.
 * Started by main (its port), it prints each mail it gets.
 */
public class ExchangeServerStandIn {

    /** One mail as received: its subject, receivers and HTML body. */
    public static class Mail {
        public final String subject;
        public final List<String> to;
        public final String body;

        Mail(String subject, List<String> to, String body) {
            this.subject = subject;
            this.to = to;
            this.body = body;
        }
    }

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
            + "<h:ServerVersionInfo MajorVersion=\"8\" MinorVersion=\"1\" MajorBuildNumber=\"240\" MinorBuildNumber=\"6\""
            + " xmlns:h=\"http://schemas.microsoft.com/exchange/services/2006/types\"/></s:Header><s:Body>"
            + "<m:%1$sResponse xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
            + " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"><m:ResponseMessages>"
            + "<m:%1$sResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>%2$s"
            + "</m:%1$sResponseMessage></m:ResponseMessages></m:%1$sResponse></s:Body></s:Envelope>";

    private final HttpServer server;
    private final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
    private PrintStream out;

    public ExchangeServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ews/Exchange.asmx", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        ExchangeServerStandIn standIn = new ExchangeServerStandIn(Integer.parseInt(args.length > 0 ? args[0] : "8093"));
        standIn.out = System.out;
        standIn.start();
        System.out.println("Exchange server stand-in at http://localhost:" + standIn.getPort()
                + "/ews/Exchange.asmx (sender row: Exchange, host localhost, port " + standIn.getPort() + ", no SSL)");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The mails sent through the stand-in, oldest first. */
    public List<Mail> getMails() {
        return new ArrayList<Mail>(mails);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            if (request.getElementsByTagNameNS("*", "CreateItem").getLength() > 0) {
                List<String> to = new ArrayList<String>();
                NodeList addresses = request.getElementsByTagNameNS("*", "EmailAddress");
                for (int i = 0; i < addresses.getLength(); i++) {
                    to.add(addresses.item(i).getTextContent());
                }
                mails.add(new Mail(text(request, "Subject"), to, text(request, "Body")));
                if (out != null) {
                    out.println("mail to " + to + ": " + text(request, "Subject") + "\n" + text(request, "Body"));
                }
                reply = String.format(ENVELOPE, "CreateItem", "<m:Items/>");
            } else if (request.getElementsByTagNameNS("*", "GetFolder").getLength() > 0) {
                reply = String.format(ENVELOPE, "GetFolder", "<m:Folders><t:Folder><t:FolderId Id=\"inbox\" ChangeKey=\"1\"/>"
                        + "<t:DisplayName>Inbox</t:DisplayName><t:TotalCount>" + mails.size() + "</t:TotalCount>"
                        + "<t:ChildFolderCount>0</t:ChildFolderCount><t:UnreadCount>0</t:UnreadCount></t:Folder></m:Folders>");
            } else {
                reply(exchange, 500, "unsupported call");
                return;
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
            return;
        }
        reply(exchange, 200, reply);
    }

    /** The text of the first EWS types element of the name (the mail's, not the SOAP envelope's Body). */
    private static String text(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("http://schemas.microsoft.com/exchange/services/2006/types", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
