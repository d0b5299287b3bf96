package unnamed;

/** An audio route, such as the speaker or a headset, known by its name. */
public final class AudioDevice {
    public final String name;

    public AudioDevice(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
