package app.scroll.compat;

/**
 * Backend for API 14 and above. OverScroller serves these levels unchanged, so every call is
 * OverScrollerBackend's.
 */
class IcsScrollerBackend extends OverScrollerBackend{
}
