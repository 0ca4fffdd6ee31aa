package faac.it.homelock.network.request;

/**
 * Abstraction to create SMS request
 */
public interface SMSRequest {
    /**
     * Returns the request text, built only from the implementing object's own fields.
     */
    public String toSMSRequest();
}
