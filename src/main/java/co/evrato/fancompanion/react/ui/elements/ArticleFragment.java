package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/** Detail screen of an article element (React Native stand-in, see BaseReactFragment). */
public class ArticleFragment extends BaseReactFragment {
}
