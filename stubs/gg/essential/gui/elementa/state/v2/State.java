package gg.essential.gui.elementa.state.v2;

/** Stand-in for the patched mod's observable state: only its current value. */
public interface State<T> {
    T get();
}
