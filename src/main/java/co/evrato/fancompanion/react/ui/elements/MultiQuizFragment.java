package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/** Detail screen of a multi-question quiz element (React Native stand-in, see BaseReactFragment). */
public class MultiQuizFragment extends BaseReactFragment {
}
