/*
 * Holds the fields parsed from one input device entry. Most fields are only written here; the
 * values read back are the name, the vendor and product ids, the hci flag and the handler list.
 * The event, joystick and mouse numbers are all derived from that handler list rather than stored.
 */
package com.xj.gamesir.sdk.bluetooth;

/**
 * One block of /proc/bus/input/devices, as InputDeviceScanner reads it.
 */
public class InputDeviceInfo {
    /**
     * Starts empty rather than null, so getName returns a non-null value until setName is given
     * null.
     */
    private String name = "";
    private int bus;
    private int vendorId;
    private int productId;
    private int version;
    private String phys;
    private int inputIndex;
    private String connectionType;
    private boolean hci;
    private String uniq;
    /**
     * Handler tokens such as event3 or js0; the three index getters search these, and a null array
     * makes each of them return -1.
     */
    private String[] handlers;
    private int prop;
    private String events;
    private String[] keys;
    private int rel;
    private String[] abs;
    private int msc;
    private int led;
    private int sameNameIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBus(int bus) {
        this.bus = bus;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPhys(String phys) {
        this.phys = phys;
    }

    public void setInputIndex(int inputIndex) {
        this.inputIndex = inputIndex;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public boolean isHci() {
        return hci;
    }

    public void setHci(boolean hci) {
        this.hci = hci;
    }

    public void setUniq(String uniq) {
        this.uniq = uniq;
    }

    public String[] getHandlers() {
        return handlers;
    }

    public void setHandlers(String[] handlers) {
        this.handlers = handlers;
    }

    public void setProp(int prop) {
        this.prop = prop;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setRel(int rel) {
        this.rel = rel;
    }

    public void setAbs(String[] abs) {
        this.abs = abs;
    }

    public void setMsc(int msc) {
        this.msc = msc;
    }

    public void setLed(int led) {
        this.led = led;
    }

    public void setSameNameIndex(int sameNameIndex) {
        this.sameNameIndex = sameNameIndex;
    }

    /** N of the eventN handler, -1 without one. */
    public int getDeviceId() {
        return handlerIndex("event");
    }

    /** N of the jsN handler, -1 without one. */
    public int getJoystickIndex() {
        return handlerIndex("js");
    }

    /** N of the mouseN handler, -1 without one. */
    public int getMouseIndex() {
        return handlerIndex("mouse");
    }

    /**
     * Returns the number after the first handler that is exactly the prefix followed by digits.
     * For example, handlers {kbd, event5, js1} give 5 for "event", 1 for "js" and -1 for "mouse".
     * A null handler list also gives -1.
     */
    private int handlerIndex(String prefix) {
        if (handlers != null) {
            for (String handler : handlers) {
                // matches needs the whole token to fit, so a token such as event5x or a bare
                // "mouse" is skipped and the search goes on to the next handler.
                if (handler.matches(prefix + "\\d+")) {
                    return Integer.parseInt(handler.substring(prefix.length()));
                }
            }
        }
        return -1;
    }
}
