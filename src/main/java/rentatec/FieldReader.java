/*
 * Declares element-by-element reading of one structure. Each typed read takes a descriptor and the
 * element's index, readElementIndex returns an index for a descriptor, and finish ends the
 * structure. elementReader returns a ValueReader for one element, and ValueReader.beginStructure
 * returns a FieldReader, so the two types nest.
 */
package rentatec;

import l5.g_2;

import n5.f0_2;

public interface FieldReader {

   short readShortElement( f0_2 descriptor, int index );

   int readElementIndex( g_2 descriptor );

   q5.a_2 getModule();

   void finish( g_2 descriptor );

   char readCharElement( f0_2 descriptor, int index );

   ValueReader elementReader( f0_2 descriptor, int index );

   byte readByteElement( f0_2 descriptor, int index );

   long readLongElement( g_2 descriptor, int index );

   double readDoubleElement( g_2 descriptor, int index );

   float readFloatElement( g_2 descriptor, int index );

   boolean readBooleanElement( g_2 descriptor, int index );

   String readStringElement( g_2 descriptor, int index );

   Object readOptionalElement( g_2 descriptor, int index, j5.b_2 serializer, Object previous );

   int readIntElement( g_2 descriptor, int index );

   Object readElement( g_2 descriptor, int index, j5.b_2 serializer, Object previous );
}
