package faac.it.homelock.network.request;

/**
 * Request to change current scenario
 */
public class SMSChangeScenario implements SMSRequest {

    private int id;

    /**
     * Constructor
     *
     * @param id Scenario id
     */
    public SMSChangeScenario(int id) {
        this.id = id;
    }

    @Override
    public String toSMSRequest() {
        // Scenario 7 gives "S07"; padding stops at two digits, so 100 gives "S100".
        return "S" + String.format("%02d", id);
    }
}
