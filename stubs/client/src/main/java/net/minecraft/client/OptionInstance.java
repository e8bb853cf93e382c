// Stand-in for Minecraft's OptionInstance: one option value with get/set.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) { this.key = key; this.value = initial; }

    public String key() { return key; }
    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
