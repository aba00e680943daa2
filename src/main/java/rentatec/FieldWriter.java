/*
 * Writing counterpart of FieldReader. Each typed write takes a descriptor, an element index and
 * the value, finish closes the structure, and shouldWriteDefaults is asked per descriptor.
 * elementWriter returns a ValueWriter for one element, and ValueWriter.beginStructure and
 * beginCollection return this type.
 */
package rentatec;

import l5.g_2;

import n5.f0_2;

public interface FieldWriter {

   void writeStringElement( g_2 descriptor, int index, String value );

   void writeElement( g_2 descriptor, int index, j5.b_2 serializer, Object value );

   void writeDoubleElement( g_2 descriptor, int index, double value );

   /**
    * Unlike the other writes, this one takes the index and value first and the descriptor last.
    */
   void writeIntElement( int index, int value, g_2 descriptor );

   void finish( g_2 descriptor );

   void writeBooleanElement( g_2 descriptor, int index, boolean value );

   boolean shouldWriteDefaults( g_2 descriptor );

   void writeShortElement( f0_2 descriptor, int index, short value );

   void writeLongElement( g_2 descriptor, int index, long value );

   void writeFloatElement( g_2 descriptor, int index, float value );

   void writeOptionalElement( g_2 descriptor, int index, j5.b_2 serializer, Object value );

   void writeByteElement( f0_2 descriptor, int index, byte value );

   ValueWriter elementWriter( f0_2 descriptor, int index );

   void writeCharElement( f0_2 descriptor, int index, char value );
}
