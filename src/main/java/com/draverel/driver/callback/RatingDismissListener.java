/*
 * Implementers learn only that a dismissal happened, with no data about what was dismissed or why.
 */
package com.draverel.driver.callback;

/**
 * Single no-argument notification that something was dismissed.
 */
public interface RatingDismissListener {
    void onDismiss();
}
