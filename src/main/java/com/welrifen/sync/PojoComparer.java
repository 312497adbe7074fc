/*
 * Compares two objects field by field through reflection and reports how many non-private fields
 * declared on the first object's class differ, plus a text list of those differences. compare
 * walks the fields and hands each mismatch to difference, which bumps the count and appends one
 * formatted entry to the shared CompareResult. Any reflection failure replaces the whole result
 * with one whose count is UNKNOWN and whose difference text is empty.
 */
package com.welrifen.sync;

import com.welrifen.util.LOG;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class PojoComparer {


	//
	// Public methods
	//

	public static CompareResult compare(Object object1, Object object2)
	{
		CompareResult compareResult = new CompareResult();


		// Only fields declared on object1's own class are read, static ones included; inherited
		// fields are not. A null object1 throws here, outside the try.
		Field[] fields = object1.getClass().getDeclaredFields();
		int currFieldIndex = 0;

		try  {

			for (currFieldIndex = 0; currFieldIndex < fields.length; currFieldIndex++)
			{
				Field currField = fields[currFieldIndex];

				// Private fields are skipped
				if ((currField.getModifiers() & Modifier.PRIVATE) == 0)
				{
					Object field1Value =  currField.get(object1);
					Object field2Value =  currField.get(object2);


					// If field1 val exists & field2 val DOES NOT exist then difference detected
					if ((field1Value != null) && (field2Value == null))
					{
						difference(compareResult, currField.getName(), field1Value, field2Value);

					}
					else if ((field1Value != null) && (field2Value != null))
					{
						// If both field values exist, then compare values for differences
						if (!currField.get(object2).equals(currField.get(object1)))
						{
							difference(compareResult, currField.getName(), field1Value, field2Value);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			LOG.e(PojoComparer.class, "Exception getting number of different fields for field " + fields[currFieldIndex] + ": " + ex.toString());

			// Reached for example when object2 is null or not of object1's class, or a field can't
			// be accessed; counts gathered before the failure are dropped.
			compareResult = new CompareResult(CompareResult.UNKNOWN);

		}


		return compareResult;
	}


	//
	// Internal methods
	//

	private static void difference(CompareResult compareResult, String fieldName, Object val1, Object val2)
	{
		compareResult.incrementNumFieldsDifferent();
		// Values are written object2 first, so count=3 in object1 and 5 in object2 gives "[count:
		// (5->3)]".
		compareResult.appendDifference(String.format(CompareResult.DIFFERENCE_TEMPLATE, fieldName, val2, val1));
	}
	


	//
	// Nested classes
	//

	public static class CompareResult
	{

		//
		// Private member variables
		//

		private int numFieldsDifferent;
		private StringBuffer fieldDifferences = new StringBuffer();


		public static final String DIFFERENCE_TEMPLATE = "[%s: (%s->%s)]";


		public static final int UNKNOWN = -1;


		//
		// Constructors
		//

		CompareResult()
		{
		}


		CompareResult(int numFieldsDifferent)
		{
			this.numFieldsDifferent = numFieldsDifferent;
		}


		public int getNumFieldsDifferent() {
			return numFieldsDifferent;
		}

		public String getFieldDifferences() {
			return fieldDifferences.toString();
		}


		private void incrementNumFieldsDifferent()
		{
			this.numFieldsDifferent++;
		}

		
		public void appendDifference(String difference)
		{
			fieldDifferences.append(difference);
		}
		

	}


}
