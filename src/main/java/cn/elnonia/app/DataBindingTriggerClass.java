/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package cn.elnonia.app;

public class DataBindingTriggerClass {
}
