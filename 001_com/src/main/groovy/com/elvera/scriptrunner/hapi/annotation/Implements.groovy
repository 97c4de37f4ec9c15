/*
 * Marks a type for processing by ImplementsTransformation at compile time, passing it
 * parentInterface.
 */
package com.elvera.scriptrunner.hapi.annotation

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.codehaus.groovy.transform.GroovyASTTransformationClass

/**
 * SOURCE retention drops the annotation from class files, so only the compile-time transform sees
 * it.
 */
@Retention(RetentionPolicy.SOURCE)
@Target([ElementType.TYPE])
@GroovyASTTransformationClass(classes = [ImplementsTransformation])
@interface Implements {
    Class parentInterface()
}
