package faac.it.homelock;

/**
 * A partition of the panel; state 0 armed, 1 disarmed, 2 alarm (see SMSInfoParser).
 */
public class Partition {
    private int id;
    private String name;
    private int state;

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
}
