package com.xj.gamesir.sdk;

/**
 * What the SDK reports to the app.
 */
public interface IGameSirEventListener {

    void onGamesirCompositeButtonEvent(CompositeButtonEvent event);

    void onGamesirButtonEvent(ButtonEvent event);

    void onGamesirAxisEvent(AxisEvent event);

    void onGamesirStateEvent(StateEvent event);
}
