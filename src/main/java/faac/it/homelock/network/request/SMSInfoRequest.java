package faac.it.homelock.network.request;

/**
 * Request to get information SMS
 */
public class SMSInfoRequest implements SMSRequest {

    @Override
    public String toSMSRequest() {
        // Constant command text with no state, so one instance serves every send.
        return "INFO";
    }
}
