package com.mathworks.services;

//=====================
// PrefChangeListener object.     Represents a preference change listener,
//                                which is actually a PrefListener (which is
//                                an interface), plus a "TO" string.
//=====================
class PrefChangeListener {

    private PrefListener fListener;
    private String fToWhat;

    public PrefChangeListener(PrefListener inListener, String inToWhat) {
        fListener = inListener;
        fToWhat = inToWhat;
    }

    public PrefListener getListener() {
        return fListener;
    }

    public String getString() {
        return fToWhat;
    }
}
