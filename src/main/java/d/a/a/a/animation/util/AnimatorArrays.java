package d.a.a.a.animation.util;

import android.animation.Animator;

/**
 * A helper class for handling animator arrays.
 */
public class AnimatorArrays {

    /**
     * Appends an animator to an Animator array.
     *
     * @param existing The array whose elements will be at the front of the resulting array
     * @param animator An animator that will be at the end of the resulting array
     * @return A new array containing all elements of existing plus the provided animator
     */
    public static Animator[] append(Animator[] existing, Animator animator) {
        // One extra slot for the appended animator, so an empty array gives a one-element result.
        Animator[] newAnimators = new Animator[existing.length + 1];

        int i = 0;
        for (Animator a : existing) {
            newAnimators[i] = a;

            i++;
        }

        // The new animator always takes the last slot and the existing order is kept.
        newAnimators[newAnimators.length - 1] = animator;
        return newAnimators;
    }
}
