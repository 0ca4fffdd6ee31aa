package faac.it.homelock.network.request;

/**
 * Request to get configuration SMS
 */
public class SMSConfigRequest implements SMSRequest {

    @Override
    public String toSMSRequest() {
        // Fixed text with no parameters, so every instance yields the same request.
        return "CFG_ALL";
    }
}
