package faac.it.homelock.network.request;

/**
 * Request to change state of an output
 */
public class SMSChangeOutput implements SMSRequest {

    private int id;
    private boolean isActivating;

    /**
     * Constructor
     *
     * @param id          Output id
     * @param isActivated should output be activated ?
     */
    public SMSChangeOutput(int id, boolean isActivated) {
        this.id = id;
        this.isActivating = isActivated;
    }

    @Override
    public String toSMSRequest() {
        // Builds e.g. "U03=A" for output 3 activated, "U03=D" otherwise; ids above 99 give three
        // digits.
        return "U" + String.format("%02d", id) + "=" + (isActivating ? "A" : "D");
    }
}
