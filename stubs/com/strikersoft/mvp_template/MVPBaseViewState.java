// Stand-in for com.strikersoft.mvp_template.MVPBaseViewState, part of an in-house MVP library of the
// larger program that can't be had here.
package com.strikersoft.mvp_template;

/**
 * Base of every screen's view state; the presenter keeps it for the screen's lifetime.
 */
public class MVPBaseViewState {
}
