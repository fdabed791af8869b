/*
 * Describes one detected eye: a bounding box in an image of original_width by original_height,
 * iris and pupil circles, and an eyelid openness value, with isDataEffect deciding whether the
 * numbers are usable. imgDiscInfos carries one of these per eye.
 */
package com.zalsario;

public class deveye_info {
    public int have_eye;
    public int original_width;
    public int original_height;
    public int eye_left;
    public int eye_top;
    public int eye_right;
    public int eye_bottom;
    public int nIrisCenterX;
    public int nIrisCenterY;
    public int nIrisRadius;
    public int nPupilCenterX;
    public int nPupilCenterY;
    public int nPupilRadius;
    public int nEyelidOpenDegree;

    /**
     * Requires have_eye to be exactly 1, then accepts the object if either the box group or the
     * iris and pupil group is all strictly positive; nEyelidOpenDegree is never checked. Example:
     * have_eye 1, box all 0, iris (120,80,30), pupil (118,82,10) fails the first test and passes
     * the second, so the result is true.
     */
    public boolean isDataEffect() {
        if (have_eye != 1) {
            return false;
        }
        if (original_width > 0 && original_height > 0 && eye_left > 0 && eye_top > 0 && eye_right > 0 && eye_bottom > 0) {
            return true;
        }
        if (nIrisCenterX > 0 && nIrisCenterY > 0 && nIrisRadius > 0 && nPupilCenterX > 0 && nPupilCenterY > 0 && nPupilRadius > 0) {
            return true;
        }
        return false;
    }

    /**
     * Leaves nEyelidOpenDegree at -1 rather than 0; because have_eye becomes 0, a reset object
     * always fails isDataEffect.
     */
    public void reset(){
        have_eye = 0;
        original_width = 0;
        original_height = 0;
        eye_left = 0;
        eye_top = 0;
        eye_right = 0;
        eye_bottom = 0;
        nIrisCenterX = 0;
        nIrisCenterY = 0;
        nIrisRadius = 0;
        nPupilCenterX = 0;
        nPupilCenterY = 0;
        nPupilRadius = 0;
        nEyelidOpenDegree = -1;
    }

    @Override
    public String toString() {
        return "deveye_info{" +
                "have_eye=" + have_eye +
                ", original_width=" + original_width +
                ", original_height=" + original_height +
                ", eye_left=" + eye_left +
                ", eye_top=" + eye_top +
                ", eye_right=" + eye_right +
                ", eye_bottom=" + eye_bottom +
                ", nIrisCenterX=" + nIrisCenterX +
                ", nIrisCenterY=" + nIrisCenterY +
                ", nIrisRadius=" + nIrisRadius +
                ", nPupilCenterX=" + nPupilCenterX +
                ", nPupilCenterY=" + nPupilCenterY +
                ", nPupilRadius=" + nPupilRadius +
                ", nEyelidOpenDegree=" + nEyelidOpenDegree +
                '}';
    }
}
