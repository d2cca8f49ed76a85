/*
 * Spinner model for marker sizes that starts at 5 and steps by 1. It keeps its value as an int and
 * notifies registered listeners whenever setValue changes it.
 */
package us.lanrenix.gpx2map.gui;

import java.util.HashSet;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MarkerSizeSpinnerModel implements SpinnerModel {
    private static final int MINIMUM_VALUE = 1;
    private static final int CHANGE_SIZE = 1;

    public static final int DEFAULT_SIZE = 5;

    private int value;
    private HashSet<ChangeListener> listeners;

    public MarkerSizeSpinnerModel() {
        super();

        this.value = DEFAULT_SIZE;
        this.listeners = new HashSet<ChangeListener>();
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        // The value must be an Integer, or a ClassCastException is thrown. Any int is stored,
        // including values below MINIMUM_VALUE; only getPreviousValue clamps.
        int newValue = ((Integer) value).intValue();

        // Setting the current value again fires no event.
        if (this.value == newValue) {
            return;
        }

        this.value = newValue;

        ChangeEvent event = new ChangeEvent(this);

        // Listeners are notified while the set is locked, so an add or remove from another thread
        // waits until the loop ends.
        synchronized (this.listeners) {
            for (ChangeListener listener : this.listeners) {
                listener.stateChanged(event);
            }
        }
    }

    public Object getNextValue() {
        // There is no upper bound, so the spinner never stops at a maximum.
        return this.value + CHANGE_SIZE;
    }

    public Object getPreviousValue() {
        // Clamped at 1: from 1 the previous value is still 1, and from 5 it is 4.
        return Math.max(this.value - CHANGE_SIZE, MINIMUM_VALUE);
    }

    public void addChangeListener(ChangeListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }
}
