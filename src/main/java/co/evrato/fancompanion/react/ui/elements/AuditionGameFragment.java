package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/** Detail screen of an audition game element (React Native stand-in, see BaseReactFragment). */
public class AuditionGameFragment extends BaseReactFragment {
}
