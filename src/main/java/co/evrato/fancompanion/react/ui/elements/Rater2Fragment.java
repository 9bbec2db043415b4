package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/** Detail screen of a rater 2 element (React Native stand-in, see BaseReactFragment). */
public class Rater2Fragment extends BaseReactFragment {
}
