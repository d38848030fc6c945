/*
 * Declares an empty public class that has no fields or methods.
 */
package info.cyrorel.pani;

public class DataBindingTriggerClass {
}
