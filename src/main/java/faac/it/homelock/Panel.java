package faac.it.homelock;

/**
 * The alarm panel: the name the user gave it and the number its SMS go to.
 */
public class Panel {
    private String name;
    private String number;

    public Panel() {
    }

    public Panel(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
