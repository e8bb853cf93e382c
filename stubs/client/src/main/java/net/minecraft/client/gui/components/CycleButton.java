// Stand-in for Minecraft's CycleButton: a button reading "Label: Value" that steps through its values on each press.
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component label;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int w, int h, Component label, List<T> values, T value,
                        Function<T, Component> toText, OnValueChange<T> onChange) {
        super(x, y, w, h, label);
        this.label = label;
        this.values = values;
        this.toText = toText;
        this.onChange = onChange;
        setValue(value);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText, T initial) { return new Builder<>(toText, initial); }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return booleanBuilder(CommonComponents.OPTION_ON, CommonComponents.OPTION_OFF, initial);
    }

    public static Builder<Boolean> booleanBuilder(Component on, Component off, boolean initial) {
        return new Builder<Boolean>(b -> b ? on : off, initial).withValues(List.of(true, false));
    }

    @Override
    public void onPress() {
        // Pressing always steps forward here, wrapping at the end. The real button steps backward
        // while Shift is held, and its builder throws when no values are set; here an empty value
        // list just makes presses do nothing.
        if (values.isEmpty()) return;
        setValue(values.get((values.indexOf(value) + 1) % values.size()));
        if (onChange != null) onChange.onValueChange(this, value);
    }

    public T getValue() { return value; }

    public void setValue(T value) {
        this.value = value;
        setMessage(label.copy().append(": ").append(toText.apply(value)));
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private final T initial;
        private List<T> values = List.of();

        public Builder(Function<T, Component> toText, T initial) { this.toText = toText; this.initial = initial; }

        public Builder<T> withValues(Collection<? extends T> values) { this.values = List.copyOf(values); return this; }

        @SafeVarargs
        public final Builder<T> withValues(T... values) { return withValues(Arrays.asList(values)); }

        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, width, height, label, values, initial, toText, onChange);
        }
    }
}
