/*
 * Parses the fixed 52-byte 32-bit ELF header from a raw file image, reading each field in order as
 * a little-endian value into a nested field holder. IsElfFile accepts only images with the ELF
 * magic, the 32-bit class, little-endian data and machine type EM_386. GetElfBinaryLength works
 * out where the section header table ends, and the getters expose that table's offset, entry count
 * and name-table index so callers can walk the section headers.
 */
package GalveLio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32_Ehdr
{
    private static final int    EI_MAG0         = 0;        /*  File identification byte 0 index                 */
    private static final int    EI_MAG1         = 1;        /*  File identification byte 1 index                 */
    private static final int    EI_MAG2         = 2;        /*  File identification byte 2 index                 */
    private static final int    EI_MAG3         = 3;        /*  File identification byte 3 index                 */
    private static final int    EI_CLASS        = 4;        /*  File class byte index                            */
    private static final int    EI_DATA         = 5;        /*  Data encoding byte index                         */
    private static final int    EI_VERSION      = 6;        /*  File version byte index                          */
    private static final int    EI_OSABI        = 7;        /*  OS ABI identification                            */
    private static final int    EI_ABIVERSION   = 8;        /*  ABI version                                      */
    private static final int    EI_PAD          = 9;        /*  Start of padding bytes                           */
    private static final int    EI_NIDENT       = 16;       /*  Size of e_ident[]                                */
    private static final byte   ELFMAG0         = 0x7f;     /*  Magic number byte 0                             */
    private static final byte   ELFMAG1         = 'E';      /*  Magic number byte 1                             */
    private static final byte   ELFMAG2         = 'L';      /*  Magic number byte 2                             */
    private static final byte   ELFMAG3         = 'F';      /*  Magic number byte 3                             */
    
    private static final int    ELFCLASSNONE    = 0;        /*  Invalid class                                    */
    private static final int    ELFCLASS32      = 1;        /*  32-bit objects                                   */
    private static final int    ELFCLASS64      = 2;        /*  64-bit objects                                   */
    private static final int    ELFCLASSNUM     = 3;
    private static final int    ELFDATANONE     = 0;        /*  Invalid data encoding                            */
    private static final int    ELFDATA2LSB     = 1;        /*  2's complement, little endian                    */
    private static final int    ELFDATA2MSB     = 2;        /*  2's complement, big endian                       */
    private static final int    ELFDATANUM      = 3;
    
    /**
     * Per the ELF standard, an e_shstrndx equal to this value means the real section-name table
     * index is stored in the sh_link field of section header 0.
     */
    public static final short  SHN_XINDEX      = (short)0xFFFF;
    
    private static final int    EM_NONE         = 0;
    private static final int    EM_M32          = 1;
    private static final int    EM_SPARC        = 2;
    private static final int    EM_386          = 3;
    private static final int    EM_68K          = 4;
    private static final int    EM_88K          = 5;
    private static final int    EM_486          = 6;
    private static final int    EM_860          = 7;
    private static final int    EM_MIPS         = 8;
    
    /**
     * The size works out as 16 ident bytes, plus two 2-byte fields, five 4-byte fields and six
     * 2-byte fields: 16 + 4 + 20 + 12 = 52.
     */
    private static final int sizeOfElfHdr = 52;
    private Elf32_Ehdr_struct elf32Struct = new Elf32_Ehdr_struct();
    
    public Elf32_Ehdr(byte[] elffile)
    {
        // A shorter image returns early instead of underflowing the buffer. All ident bytes then
        // stay zero, so IsElfFile returns false.
        if (sizeOfElfHdr > elffile.length)
            return;
        ByteBuffer buf = ByteBuffer.wrap(elffile);
        // Little-endian order is fixed here, not taken from e_ident[EI_DATA]. The parsed values
        // are only meaningful when IsElfFile passes, since it rejects big-endian images.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < EI_NIDENT; ++i)
            elf32Struct.e_ident[i] = buf.get();
        // Each get advances the buffer position, so these reads must stay in header order. e_type
        // is at offset 16, e_machine at 18, e_version at 20, and so on up to e_shstrndx at 50.
        elf32Struct.e_type = buf.getShort();
        elf32Struct.e_machine = buf.getShort();
        elf32Struct.e_version = buf.getInt();
        elf32Struct.e_entry = buf.getInt();
        elf32Struct.e_phoff = buf.getInt();
        elf32Struct.e_shoff = buf.getInt();
        elf32Struct.e_flags = buf.getInt();
        elf32Struct.e_ehsize = buf.getShort();
        elf32Struct.e_phentsize = buf.getShort();
        elf32Struct.e_phnum = buf.getShort();
        elf32Struct.e_shentsize = buf.getShort();
        elf32Struct.e_shnum = buf.getShort();
        elf32Struct.e_shstrndx = buf.getShort();                
    }

    public boolean IsElfFile()
    {
        // A file counts as ELF only when all seven checks hold; any single mismatch falls through
        // to false.
        if ((ELFMAG0 == elf32Struct.e_ident[EI_MAG0])
        && (ELFMAG1 == elf32Struct.e_ident[EI_MAG1])
        && (ELFMAG2 == elf32Struct.e_ident[EI_MAG2])
        && (ELFMAG3 == elf32Struct.e_ident[EI_MAG3])
        && (ELFCLASS32 == elf32Struct.e_ident[EI_CLASS])
        && (ELFDATA2LSB == elf32Struct.e_ident[EI_DATA])
        && (EM_386 == elf32Struct.e_machine))
            return true;
        return false;        
    }
    
    public int GetElfBinaryLength()
    {
        int iLength = 0;
        
        // This assumes the section header table is the last thing in the binary. For example,
        // e_shoff 4096 plus 10 entries of 40 bytes gives 4096 + 400 = 4496, and any bytes after
        // that offset are treated as appended data.
        iLength += elf32Struct.e_shoff + elf32Struct.e_shnum * elf32Struct.e_shentsize;
        
        return iLength;
    }
    
    public int get_e_shoff()
    {
        return elf32Struct.e_shoff;
    }
    /**
     * The short count is widened to int, so callers can use it directly as a loop bound.
     */
    public int get_e_shnum()
    {
        return elf32Struct.e_shnum;
    }
    public short get_e_shstrndx()
    {
        return elf32Struct.e_shstrndx;
    }
    
    /**
     * The fields mirror the ELF header layout in file order; Java's signed types hold the header's
     * unsigned values bit for bit.
     */
    public class Elf32_Ehdr_struct
    {
        public byte[] e_ident = new byte[EI_NIDENT];
        public short e_type;
        public short e_machine;
        public int e_version;
        public int e_entry;
        public int e_phoff;
        public int e_shoff;
        public int e_flags;
        public short e_ehsize;
        public short e_phentsize;
        public short e_phnum;
        public short e_shentsize;
        public short e_shnum;
        public short e_shstrndx;
    }
}
