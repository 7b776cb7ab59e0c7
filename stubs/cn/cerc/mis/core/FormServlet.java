// Stand-in for the framework's page servlet. GET or POST /forms/{FormId}[.{funcId}] finds the page
// bean, gives it request, response and session, calls _call(funcId) and writes the page; a result
// of "redirect:<address>" becomes an HTTP redirect. / lists the module pages; the address of
// the file-storage stand-in (setting oss.site) gives its files. Scripts, styles and images come from
// the class path: the pages' own scripts under /forms/js/, the framework's client files under
// /summer/, the webjars (jQuery, Viewer.js) under /webjars/ and the platform's images under /images/.
package cn.cerc.mis.core;

import cn.cerc.db.core.ISession;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.ssr.page.VuiEnvironment;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(FormServlet.class);

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setCharacterEncoding("UTF-8");
        String path = req.getRequestURI().substring(req.getContextPath().length());
        try {
            if (path.isEmpty() || "/".equals(path)) {
                write(resp, home());
                return;
            }
            if (path.startsWith(MongoOSS.site() + "/")) {
                file(MongoOSS.key(path), resp);
                return;
            }
            if (path.startsWith("/forms/js/") || path.startsWith("/summer/") || path.startsWith("/webjars/")
                    || path.startsWith("/images/")) {
                resource(path, resp);
                return;
            }
            if (!path.startsWith("/forms/")) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            String target = path.substring("/forms/".length());
            int dot = target.indexOf('.');
            String formId = dot < 0 ? target : target.substring(0, dot);
            String funcId = dot < 0 ? "execute" : target.substring(dot + 1);
            IForm form = Application.getForm(formId);
            if (form == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no page " + formId);
                return;
            }
            form.setRequest(req);
            form.setResponse(resp);
            form.setSession(session(req));
            // The page's environment: the plugins matching FormId.funcId attach their data to it,
            // and the page finds it in the request under the environment's class name.
            req.setAttribute(VuiEnvironment.class.getName(), new VuiEnvironment(form, funcId));
            String result = form._call(funcId);
            if (resp.isCommitted())
                return;
            if (result != null && result.startsWith("redirect:"))
                resp.sendRedirect(result.substring("redirect:".length()));
            else if (result != null)
                write(resp, result);
        } catch (AbstractForm.PageNotFoundException e) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no step " + e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            if (!resp.isCommitted()) {
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                write(resp, "<!DOCTYPE html><html><body><h1>Error</h1><pre>" + escape(String.valueOf(e)) + "</pre></body></html>");
            }
        } finally {
            MysqlServer.release();
        }
    }

    /** Writes a file of the file-storage stand-in. */
    private static void file(String key, HttpServletResponse resp) throws IOException {
        java.nio.file.Path root = MongoOSS.folder().toAbsolutePath().normalize();
        java.nio.file.Path file = root.resolve(key).normalize();
        if (!file.startsWith(root) || !java.nio.file.Files.isRegularFile(file)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String type = java.nio.file.Files.probeContentType(file);
        resp.setContentType(type == null ? "application/octet-stream" : type);
        java.nio.file.Files.copy(file, resp.getOutputStream());
    }

    /** Writes a script, style or image file of the class path. */
    private static void resource(String path, HttpServletResponse resp) throws IOException {
        String name = path.startsWith("/forms/") ? path.substring("/forms/".length())
                : path.startsWith("/webjars/") ? "META-INF/resources" + path : path.substring(1);
        try (java.io.InputStream in = name.contains("..") ? null
                : FormServlet.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            resp.setContentType(name.endsWith(".css") ? "text/css;charset=UTF-8"
                    : name.endsWith(".png") ? "image/png" : "text/javascript;charset=UTF-8");
            in.transferTo(resp.getOutputStream());
        }
    }

    private static ISession session(HttpServletRequest req) {
        HttpSession http = req.getSession(true);
        ISession session = (ISession) http.getAttribute(ISession.class.getName());
        if (session == null) {
            session = new LocalSession();
            http.setAttribute(ISession.class.getName(), session);
        }
        // the request of the call, for services that record where it came from
        session.setProperty("request", req);
        return session;
    }

    private static String home() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Modules</title></head><body><ul>");
        Application.modules().forEach((id, clazz) -> {
            Webform form = clazz.getAnnotation(Webform.class);
            sb.append(String.format("<li><a href=\"/forms/%s\">%s</a></li>", id, escape(form.name())));
        });
        return sb.append("</ul></body></html>").toString();
    }

    private static void write(HttpServletResponse resp, String html) throws IOException {
        if (resp.getContentType() == null)
            resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write(html);
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
