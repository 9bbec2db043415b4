package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/** Detail screen of a gallery element (React Native stand-in, see BaseReactFragment). */
public class GalleryFragment extends BaseReactFragment {
}
