package belvidor.realtime.base24;

import belvidor.realtime.sdk.util.BackingTableDescription;

/**
 * describes a backing table of the BASE24 Bem.
 */
class Base24BemTableDescription extends BackingTableDescription
{
   //-------------------------------------------------------------------------
   // constructor
   //-------------------------------------------------------------------------
   Base24BemTableDescription (String name)  
   { 
      super (name); 
   }
      
   //-------------------------------------------------------------------------
   // overrides 
   //-------------------------------------------------------------------------

   /**
    * returns the default set of invalid characters.
    */
   @Override 
   public char[] 
   getInvalidChars () 
   { 
      // This returns the inherited INVALID_CHARS array itself, not a copy, so callers must not
      // modify it.
      return INVALID_CHARS;
   }
}
