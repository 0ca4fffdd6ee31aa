package faac.it.homelock.network.request;

/**
 * Request to change state of a zone
 */
public class SMSChangeZone implements SMSRequest {

    private int id;
    private boolean isIncluding;

    /**
     * Constructor
     *
     * @param id          Zone id
     * @param isIncluding is zone including ?
     */
    public SMSChangeZone(int id, boolean isIncluding) {
        this.id = id;
        this.isIncluding = isIncluding;
    }

    @Override
    public String toSMSRequest() {
        // Zone 4 included gives "Z04=I", excluded "Z04=E"; a negative id like -4 gives "Z-4=I".
        return "Z" + String.format("%02d", id) + "=" + (isIncluding ? "I" : "E");
    }
}
