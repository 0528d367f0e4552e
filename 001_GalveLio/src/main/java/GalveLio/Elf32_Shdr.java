/*
 * Decodes one 40-byte ELF32 section header from an arbitrary offset in a byte array, reading ten
 * little-endian ints in on-disk order. Package-private getters expose each field for the
 * section-name lookup.
 */
package GalveLio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32_Shdr
{

     /**
      * Ten 4-byte fields; callers step through the section table in units of this size.
      */
     public static final int SIZEOF = 40;

     private class Elf32_Shdr_struct
     {
         int		sh_name;
         int		sh_type;
         int		sh_flags;
         int		sh_addr;
         int		sh_offset;
         int		sh_size;
         int		sh_link;
         int		sh_info;
         int		sh_addralign;
         int		sh_entsize;
     }
     private Elf32_Shdr_struct _shdr = new Elf32_Shdr_struct();
     
     int get_sh_name(){return _shdr.sh_name;}
     int get_sh_type(){return _shdr.sh_type;}
     int get_sh_flags(){return _shdr.sh_flags;}
     int get_sh_addr(){return _shdr.sh_addr;}
     int get_sh_offset(){return _shdr.sh_offset;}
     int get_sh_size(){return _shdr.sh_size;}
     int get_sh_link(){return _shdr.sh_link;}
     int get_sh_info(){return _shdr.sh_info;}
     int get_sh_addralign(){return _shdr.sh_addralign;}
     int get_sh_entsize(){return _shdr.sh_entsize;}

    /**
     *
     * @param data An underlying buffer, which should be of sufficient size
     * @param offset The starting position of this object in the buffer
     */
    public Elf32_Shdr(byte[] data, int offset)
    {
        // wrap starts the position at offset with a 40-byte limit. An offset too close to the end
        // of the array makes wrap throw IndexOutOfBoundsException.
        ByteBuffer buf = ByteBuffer.wrap(data, offset, SIZEOF);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // Reads advance sequentially, so they must stay in declaration order.
        _shdr.sh_name = buf.getInt();
        _shdr.sh_type = buf.getInt();
        _shdr.sh_flags = buf.getInt();
        _shdr.sh_addr = buf.getInt();
        _shdr.sh_offset = buf.getInt();
        _shdr.sh_size = buf.getInt();
        _shdr.sh_link = buf.getInt();
        _shdr.sh_info = buf.getInt();
        _shdr.sh_addralign = buf.getInt();
        _shdr.sh_entsize = buf.getInt();        
    }

}
