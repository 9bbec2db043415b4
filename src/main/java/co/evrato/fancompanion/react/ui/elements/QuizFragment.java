package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/** Detail screen of a quiz element (React Native stand-in, see BaseReactFragment). */
public class QuizFragment extends BaseReactFragment {
}
