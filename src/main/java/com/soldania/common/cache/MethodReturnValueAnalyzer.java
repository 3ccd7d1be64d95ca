package com.soldania.common.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface MethodReturnValueAnalyzer names the MethodReturnAnalyzer that decides
 * whether the return value of the annotated method is cached.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodReturnValueAnalyzer {

   /**
    * The name of a registered MethodReturnAnalyzer object.
    *
    * @return the string
    */
   String name() default "noMethodAnalyzer";
}
