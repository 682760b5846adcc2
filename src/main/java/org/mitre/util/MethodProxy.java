/*
 * Builds a reflective call. The constructor fixes the target object and method name, and each add
 * appends one parameter type and value. proxyMethod then looks up a method by that name and exact
 * type list and invokes it. Types and values stay in parallel arrays of equal length.
 */
package org.mitre.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodProxy {
  private Object proxyObject = null;
  private String proxyMethod = null;
  private Class[] types = new Class[0];
  private Object[] values = new Object[0];
  public MethodProxy(Object proxyObject, String proxyMethod) {
    if(proxyObject == null) throw new NullPointerException("No proxy object supplied.");
    if(proxyMethod == null) throw new NullPointerException("No proxy method supplied.");
    this.proxyObject = proxyObject;
    this.proxyMethod = proxyMethod;
  }

  /**
   * Needed because Class.isInstance is false for every primitive class, so primitives must go
   * through the typed add overloads.
   */
  protected final boolean isPrimitive(Class type) {
    boolean isPrimitive = false;
    isPrimitive |= type == boolean.class;
    isPrimitive |= type == char.class;
    isPrimitive |= type == byte.class;
    isPrimitive |= type == short.class;
    isPrimitive |= type == int.class;
    isPrimitive |= type == long.class;
    isPrimitive |= type == float.class;
    isPrimitive |= type == double.class;
    return isPrimitive;
  }
  /**
   * Boxes the value but records boolean.class, so the lookup matches a primitive boolean
   * parameter; the overloads below do the same for their own types.
   */
  public void add(boolean value) {
    addParameter(boolean.class, new Boolean(value));
  }
  public void add(char value) {
    addParameter(char.class, new Character(value));
  }
  public void add(byte value) {
    addParameter(byte.class, new Byte(value));
  }
  public void add(short value) {
    addParameter(short.class, new Short(value));
  }
  public void add(int value) {
    addParameter(int.class, new Integer(value));
  }
  public void add(long value) {
    addParameter(long.class, new Long(value));
  }
  public void add(float value) {
    addParameter(float.class, new Float(value));
  }
  public void add(double value) {
    addParameter(double.class, new Double(value));
  }
  /**
   * A null value fails isInstance, so null can't be passed as an argument.
   */
  public void add(Class type, Object value) {
    if(type == null) throw new NullPointerException("Parameter type must be supplied.");
    if(isPrimitive(type)) throw new IllegalArgumentException("Primitive types not allowed.");
    if(!type.isInstance(value)) throw new IllegalArgumentException("Mismatch in parameter type.");
    addParameter(type, value);
  }
  /**
   * Replaces both arrays with copies one slot longer, keeping their lengths equal.
   */
  protected final void addParameter(Class type, Object value) {
    Class[] newTypes = new Class[types.length + 1];
    System.arraycopy(types, 0, newTypes, 0, types.length);
    newTypes[types.length] = type;
    types = newTypes;
    Object[] newValues = new Object[values.length + 1];
    System.arraycopy(values, 0, newValues, 0, values.length);
    newValues[values.length] = value;
    values = newValues;
  }

  /**
   * Returns a new array each time, but the elements themselves are shared.
   */
  protected final Class[] getTypes() {
    Class[] copy = new Class[types.length];
    System.arraycopy(types, 0, copy, 0, types.length);
    return copy;
  }
  protected final Object[] getValues() {
    Object[] copy = new Object[values.length];
    System.arraycopy(values, 0, copy, 0, values.length);
    return copy;
  }

  /**
   * getDeclaredMethod sees only methods declared on the object's own runtime class, not inherited
   * ones, and needs exact parameter types. invoke still enforces Java access rules, and an
   * exception thrown by the target arrives wrapped in InvocationTargetException.
   */
  public Object proxyMethod()
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    Class proxyClass = proxyObject.getClass();
    Method method = proxyClass.getDeclaredMethod(proxyMethod, types);
    return method.invoke(proxyObject, values);
  }

  /**
   * Lists each parameter as its Class's toString followed by its value in braces, for example
   * int{3},class java.lang.String{hi}.
   */
  public String toString() {
    StringBuffer tsb = new StringBuffer();
    tsb.append(Strings.className(this));
    tsb.append('[');
    tsb.append(Strings.className(proxyObject));
    tsb.append('.');
    tsb.append(proxyMethod);
    tsb.append('(');
    for(int p = 0; p < types.length; p++) {
      tsb.append(types[p]);
      tsb.append('{');
      tsb.append(values[p]);
      tsb.append('}');
      if(p < types.length - 1) {
        tsb.append(',');
      }
    }
    tsb.append(')');
    tsb.append(']');
    return tsb.toString();
  }

}
