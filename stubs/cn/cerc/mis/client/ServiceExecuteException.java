// Stand-in for the framework's exception for a service call that failed.
package cn.cerc.mis.client;

public class ServiceExecuteException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceExecuteException(String message) {
        super(message);
    }
}
