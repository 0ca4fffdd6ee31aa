/*
 * Holds one panel zone: its id, its name, its alarm state, and whether it is included, which is
 * what a zone tick toggles.
 */
package faac.it.homelock;

/**
 * A zone of the panel; state 0 rest, 1 alarm, 2 tamper, 3 fault (see SMSInfoParser).
 */
public class Zone {
    private int id;
    private String name;
    private int state;
    private boolean included;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }
}
