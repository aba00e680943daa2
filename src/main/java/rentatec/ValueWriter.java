/*
 * Writes single values and mirrors ValueReader: primitives and strings go directly, writeValue
 * goes through a serializer, and beginStructure or beginCollection opens a FieldWriter.
 */
package rentatec;

import l5.g_2;

public interface ValueWriter {

   void writeLong( long value );

   void writeString( String value );

   q5.a_2 getModule();

   FieldWriter beginStructure( g_2 descriptor );

   void writeNull();

   void writeDouble( double value );

   void writeShort( short value );

   void writeValue( j5.b_2 serializer, Object value );

   void writeByte( byte value );

   void writeBoolean( boolean value );

   void writeFloat( float value );

   ValueWriter inlineWriter( g_2 descriptor );

   void writeChar( char value );

   /**
    * Takes the element count up front, which beginStructure does not.
    */
   FieldWriter beginCollection( g_2 descriptor, int size );

   void writeEnum( g_2 descriptor, int index );

   void writeInt( int value );
}
