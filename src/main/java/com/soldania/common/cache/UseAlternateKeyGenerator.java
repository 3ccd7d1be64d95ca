package com.soldania.common.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface UseAlternateKeyGenerator names the alternate key generators used for the annotated method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UseAlternateKeyGenerator {

   /**
    * The name of a registered AlternateKeyGenerator object.
    *
    * @return the alternate key generator
    */
   String alternateKeyGenerator() default "noAlternateKeyGenerator";
   
   /**
    * The name of a registered AlternateReturnKeyGenerator object.
    *
    * @return the alternate return key generator
    */
   String alternateReturnKeyGenerator() default "noAlternateKeyGenerator";   
}
