package unnamed;

/**
 * Carries a call to a remote service; the library's caller supplies it.
 */
public interface Transport {

    Object call(String service, String signature, Object[] args) throws Throwable;
}
