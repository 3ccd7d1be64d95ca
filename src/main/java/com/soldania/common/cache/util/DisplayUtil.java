package com.soldania.common.cache.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * To utilize Reflection of Objects, Collections, Arrays, Maps etc., 
 * for the purpose of writing to Logs or displaying on screen.
 */
public class DisplayUtil {

	// Don't let anyone instantiate this class.
	private DisplayUtil() {
	}
	
	private static final String CLASS_NAME = DisplayUtil.class.getName();
	private static final Log  LOG_ADD_FIELD_VALUE  = LogFactory.getLog(CLASS_NAME + ".addFieldValue(Object object, Map objectDataMap,PropertyDescriptor propertyDescriptor[], Class classObj)");
	private static final Log  LOG_LOAD_PUBLIC_PROPERTIES  = LogFactory.getLog(CLASS_NAME + ".loadPublicProperties(Class classObj)");
	
	/**
	 * Given an Array return a List which is a Formatted Display.
	 * 
	 * @param Object[] in Array
	 * @return List
	 */
	public static List arrayToDisplayList(Object[] objectArray) {
		List objectDataList = new ArrayList();
		if (objectArray == null) {
			return objectDataList;
		}

		for (int objectArrayIndex = 0; objectArrayIndex < objectArray.length; objectArrayIndex++) {
			// ObjectUtils.toString maps null to an empty string, so a null element shows as "{
			// Value:-  }".
			objectDataList.add("{ Value:- "	+ ObjectUtils.toString(objectArray[objectArrayIndex])	.trim() + " }");
		}

		return objectDataList;
	} 
	
	
	/**
	 * Given a Map, return a List which is a Formatted Display.
	 *
	 * @param Map
	 * @return List
	 */
	public static List mapToDisplayList(Map map) {
		List objectDataList = new ArrayList();
		if (map == null) {
			return objectDataList;
		} else {
		
			// Entries follow the map's own iteration order, and a null value prints as an empty
			// string.
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Object value = map.get(key);
				objectDataList.add("{ Key :- " + key + " ,   Value :- "
						+ ObjectUtils.toString(value).trim() + " }");
			}	
		}
		return objectDataList;
	} 
	
	/**
	 * Returns a TreeMap sorted by field name, where each value is a display list. A null object,
	 * or a class outside "com.soldania", gives an empty map.
	 */
	public static Map objectDataToReflection(Object object){

		Map objectDataMap = new TreeMap();
		
		if(object == null){
			return objectDataMap;
		}else if (object.getClass().getName().startsWith("com.soldania")) {
			
			// We *only* want to display our classes (com.soldania)
			PropertyDescriptor propertyDescriptor[] = DisplayUtil.loadPublicProperties(object.getClass());
			
			// Only the class and its direct superclass are searched, so fields declared higher up
			// are not shown. If both classes declare the same field name, the superclass value
			// overwrites the subclass one.
			Class classObj = object.getClass();
			Class superClass = object.getClass().getSuperclass();
			
			// add data for all fields from Class Object
			DisplayUtil.addFieldValue(object, objectDataMap, propertyDescriptor, classObj);
			// and now add all the super class data
			DisplayUtil.addFieldValue(object, objectDataMap, propertyDescriptor, superClass);
		}

		return objectDataMap;

	} 
	
	/**
	 * Values are flattened one level. Collections, maps and arrays give one entry per element, and
	 * anything else gives a single toString entry.
	 */
	public static List getObjectDataRowList(Object object){

		List objectDataList = new ArrayList();
		if (object == null) {
			return objectDataList;
		}

		if (object instanceof Collection) {
			Collection collection = (Collection) object;
			return DisplayUtil.arrayToDisplayList(collection.toArray());
		}
		if (object instanceof Map) {
			Map map = (Map) object;
			return DisplayUtil.mapToDisplayList(map);
		}
		// This also matches arrays of any reference type, such as String[]. Primitive arrays are
		// not Object[] and need the boxing branches below.
		if (object instanceof Object[]) {
			Object[] objectArray = (Object[]) object;
			return DisplayUtil.arrayToDisplayList(objectArray);
		}
		
		// handle primitive types
		if (object instanceof int[]) {
			int[] intArray = (int[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(intArray));
		}
		if (object instanceof long[]) {
			long[] longArray = (long[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(longArray));
		}
		if (object instanceof float[]) {
			float[] floatArray = (float[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(floatArray));
		}
		if (object instanceof double[]) {
			double[] doubleArray = (double[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(doubleArray));
		}
		if (object instanceof short[]) {
			short[] shortArray = (short[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(shortArray));
		}
		if (object instanceof byte[]) {
			byte[] byteArray = (byte[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(byteArray));
		}
		if (object instanceof boolean[]) {
			boolean[] booleanArray = (boolean[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(booleanArray));
		}
		if (object instanceof char[]) {
			char[] charArray = (char[]) object;
			return DisplayUtil.arrayToDisplayList(ArrayUtils.toObject(charArray));
		}

		// we have nothing to work with, handle as a “toString” value 
		objectDataList.add("{ Value:- " +  ObjectUtils.toString(object).trim() + " }");
		return objectDataList;
	}
	
	private static void addFieldValue(Object object, Map objectDataMap, PropertyDescriptor[] propertyDescriptor, Class classObj)
	{	
		Log log = LOG_ADD_FIELD_VALUE;
		
		// A property is shown only if it has a public getter and a declared field of the same
		// name. The field is read directly, not through the getter.
		for (int propertyDesIndex = 0; propertyDesIndex < propertyDescriptor.length; propertyDesIndex++) {
			try {
				Field field = classObj.getDeclaredField(propertyDescriptor[propertyDesIndex].getName());
				if (field != null) {
					field.setAccessible(true);
					Object valueObject = field.get(object);	
					objectDataMap.put(field.getName(), DisplayUtil.getObjectDataRowList(valueObject));
				} // end field not null
			} catch (NoSuchFieldException e) {
				// this is okay, the property might not be in this specific subclass
				if(log.isDebugEnabled()){
					// This is expected for the "class" property from getClass, which has no
					// backing field, and for fields declared in the other class searched.
					log.debug("NoSuchFieldException: ", e);
				}
			
			} catch (IllegalAccessException e) {
				// In debug for log
				if(log.isDebugEnabled()){
					log.debug("Error IllegalAccessException, when getting field value ", e);
				}
				
			}
		}		
	}
	
	
	private static boolean hasPublicMethod(PropertyDescriptor beanPropertyDescriptor) {
		if (beanPropertyDescriptor.getReadMethod() == null) {
			return false;
		}
		return Modifier.isPublic(beanPropertyDescriptor.getReadMethod().getModifiers());
	}
	
	/**
	 * Keeps only properties whose read method is public. Introspector includes the "class"
	 * property from Object.
	 */
	private static PropertyDescriptor[] loadPublicProperties(Class classObj) {
		Log log = LOG_LOAD_PUBLIC_PROPERTIES;
		
		PropertyDescriptor[] propertyDescriptor = null;
		
		try {
			propertyDescriptor = Introspector.getBeanInfo(classObj).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			if(log.isDebugEnabled()){
				log.debug("Error IntrospectionException, when loading Public Properties ", e);
			}
		}
		List propertyList = new ArrayList();

		for (int propertyDesIndex = 0; propertyDesIndex < propertyDescriptor.length; propertyDesIndex++) {
			if (DisplayUtil.hasPublicMethod(propertyDescriptor[propertyDesIndex]) ){
				propertyList.add(propertyDescriptor[propertyDesIndex]);				
			}
		}		
		return (PropertyDescriptor[])propertyList.toArray(new PropertyDescriptor[propertyList.size()]);		
	}
	}
