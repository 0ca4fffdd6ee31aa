/*
 * Holds one panel output: its two-digit id from the config SMS, its name, and whether it is
 * active.
 */
package faac.it.homelock;

/**
 * An output of the panel, active or not.
 */
public class Output {
    private int id;
    private String name;
    /**
     * Set from the info SMS by position; it stays false until a state is parsed.
     */
    private boolean active;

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

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
