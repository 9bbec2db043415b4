package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/** Detail screen of a swingometer element (React Native stand-in, see BaseReactFragment). */
public class SwingometerFragment extends BaseReactFragment {
}
