/*
 * Reads single values in sequence. readEnum and inlineReader take a descriptor, readValue hands
 * the read to a serializer, and beginStructure opens a FieldReader for a structured value.
 */
package rentatec;

import l5.g_2;

public interface ValueReader {

   short readShort();

   float readFloat();

   double readDouble();

   q5.a_2 getModule();

   FieldReader beginStructure( g_2 descriptor );

   Object readValue( j5.b_2 serializer );

   boolean readBoolean();

   char readChar();

   int readInt();

   String readString();

   long readLong();

   boolean readNotNullMark();

   int readEnum( g_2 descriptor );

   ValueReader inlineReader( g_2 descriptor );

   byte readByte();
}
