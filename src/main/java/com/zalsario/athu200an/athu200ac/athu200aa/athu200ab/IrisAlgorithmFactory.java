/*
 * Each create call builds a new IrisRecognitionImpl and returns it typed as IrisAlgorithm, without
 * caching or sharing it.
 */
package com.zalsario.athu200an.athu200ac.athu200aa.athu200ab;

import com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ac.IrisAlgorithm;

public class IrisAlgorithmFactory {
    public static IrisAlgorithm create() {
        return new com.zalsario.athu200an.athu200ac.athu200aa.athu200ab.athu200ab.IrisRecognitionImpl();
    }
}
