// Stand-in for the framework's client description: phone or not, taken from the request.
package cn.cerc.mis.core;

import jakarta.servlet.http.HttpServletRequest;

public class AppClient {
    private final HttpServletRequest request;

    public AppClient(HttpServletRequest request) {
        this.request = request;
    }

    /** A phone when the device parameter says so, or the browser says it is a mobile one. */
    public boolean isPhone() {
        if (request == null)
            return false;
        String device = request.getParameter("device");
        if (device != null)
            return "phone".equals(device);
        String agent = request.getHeader("User-Agent");
        return agent != null && (agent.contains("Mobile") || agent.contains("Android"));
    }

    public boolean isKanban() {
        return request != null && "kanban".equals(request.getParameter("device"));
    }

    public String getId() {
        return request == null ? "" : request.getSession(true).getId();
    }

    public static String getClientIP(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip != null && !ip.isBlank())
            return ip.split(",")[0].trim();
        return request.getRemoteAddr();
    }
}
