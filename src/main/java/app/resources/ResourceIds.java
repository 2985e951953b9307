/*
 * Holds integer id arrays and positions within them as static data, with no methods and no
 * computation. Each attrIdsN array is an ordered list of ids, and each attrIdsNIndexK field is a
 * subscript for attrIdsN, so a lookup pairs the two: attrIds26[attrIds26Index28] yields
 * 2130968751. The same id can sit at different positions in different arrays, so a position is
 * only meaningful together with its own array. No field is final, so each value is read at run
 * time rather than inlined, and any code with access can reassign an index or replace an array
 * element.
 */
package app.resources;

/**
 * Styled attribute id sets and the indexes of single attributes within them.
 * Each {@code attrIdsNIndexK} field holds position K in the array {@code attrIdsN}.
 */
public abstract class ResourceIds {
    /**
     * The index fields are interleaved across arrays rather than grouped by array. Their order has
     * no effect because every initializer is a literal and no field reads another. Each value
     * equals the K in its name, but the fields cover only some positions. For attrIds20 there are
     * fields for 1 through 8 and none for position 0, which holds 16843065.
     * attrIds20[attrIds20Index7] evaluates to 2130969474.
     */
    public static int attrIds20Index7 = 7;
    /**
     * attrIds26 holds 42 ids, so its valid positions are 0 to 41. Its fields cover every one of
     * those positions except 2 and 38. attrIds26[attrIds26Index28] reaches the 29th element,
     * 2130968751. Inserting or removing an id before position 28 moves that element. This field,
     * and every attrIds26 field at a later position, must then shift by the same amount.
     */
    public static int attrIds26Index28 = 28;
    /**
     * attrIds47 has two elements, and both positions are named. attrIds47[attrIds47Index0] is
     * 2130969032.
     */
    public static int attrIds47Index0 = 0;
    /**
     * attrIds70 has ten elements, and its fields cover positions 1 through 9 except 5. That leaves
     * attrIds70[0] (16843277) and attrIds70[5] (2130969222) without a named position.
     * attrIds70Index2 reaches 2130968841.
     */
    public static int attrIds70Index2 = 2;
    /**
     * attrIds120 holds 16 elements. Named positions are 0 through 10, 12 and 14, so 11, 13 and 15
     * (16844165, 2130968960 and 2130969425) have no field. attrIds120Index2 selects 16842903.
     */
    public static int attrIds120Index2 = 2;
    /**
     * attrIds122 has 65 elements at indexes 0 to 64, and all are named except 55 and 56.
     * attrIds122[attrIds122Index38] is 2130968974, while position 37 holds 2130968973. An
     * off-by-one change to this field would still read a valid element, just the wrong one, and
     * would raise no exception.
     */
    public static int attrIds122Index38 = 38;
    /**
     * attrIds20 has nine elements, so 8 is its last valid position, and attrIds20[8] is
     * 2130969476. A value of 9 here would make the lookup throw ArrayIndexOutOfBoundsException.
     */
    public static int attrIds20Index8 = 8;
    /**
     * attrIds26[29] is 2130968752, the element directly after the one named by attrIds26Index28.
     */
    public static int attrIds26Index29 = 29;
    public static int attrIds47Index1 = 1;
    public static int attrIds70Index3 = 3;
    public static int attrIds120Index3 = 3;
    /**
     * attrIds122[39] is 2130968975, the last of four consecutive values starting at position 36.
     */
    public static int attrIds122Index39 = 39;
    public static int attrIds26Index30 = 30;
    public static int attrIds70Index4 = 4;
    public static int attrIds120Index4 = 4;
    public static int attrIds122Index40 = 40;
    public static int attrIds26Index31 = 31;
    /**
     * Position 6 of attrIds70 holds 2130969276. It follows the unnamed position 5, so the named
     * attrIds70 positions jump from 4 to 6.
     */
    public static int attrIds70Index6 = 6;
    public static int attrIds120Index5 = 5;
    public static int attrIds122Index41 = 41;
    public static int attrIds26Index32 = 32;
    public static int attrIds70Index7 = 7;
    public static int attrIds120Index6 = 6;
    public static int attrIds122Index42 = 42;
    /**
     * attrIds23 holds 18 elements, and its fields name positions 0 through 16. The last element,
     * 2130969305 at position 17, has no field. attrIds23[0] is 16843039, which also appears at
     * position 4 of attrIds26 and position 2 of attrIds122.
     */
    public static int attrIds23Index0 = 0;
    public static int attrIds26Index33 = 33;
    /**
     * attrIds50 has three elements, all named by Index0 to Index2. attrIds50[0] is 16843017 and
     * attrIds50[2] is 2130968963.
     */
    public static int attrIds50Index0 = 0;
    public static int attrIds70Index8 = 8;
    public static int attrIds120Index7 = 7;
    public static int attrIds122Index43 = 43;
    public static int attrIds23Index1 = 1;
    public static int attrIds26Index34 = 34;
    public static int attrIds50Index1 = 1;
    public static int attrIds70Index9 = 9;
    public static int attrIds120Index8 = 8;
    public static int attrIds122Index44 = 44;
    public static int attrIds23Index2 = 2;
    public static int attrIds26Index35 = 35;
    public static int attrIds50Index2 = 2;
    public static int attrIds120Index9 = 9;
    public static int attrIds122Index45 = 45;
    public static int attrIds23Index3 = 3;
    public static int attrIds26Index36 = 36;
    /**
     * attrIds71 has ten elements, and positions 0 through 9 are all named. Its first four values,
     * 16843191 to 16843194, also appear in attrIds68, but at positions 1 to 4. So attrIds71Index0
     * and attrIds68Index1 lead to the same id.
     */
    public static int attrIds71Index0 = 0;
    public static int attrIds120Index10 = 10;
    public static int attrIds122Index46 = 46;
    public static int attrIds23Index4 = 4;
    public static int attrIds26Index37 = 37;
    public static int attrIds71Index1 = 1;
    /**
     * attrIds99 has one element, so 0 is its only valid index. That element, 2130969162, is also
     * attrIds30[1].
     */
    public static int attrIds99Index0 = 0;
    public static int attrIds120Index12 = 12;
    public static int attrIds122Index47 = 47;
    public static int attrIds23Index5 = 5;
    /**
     * attrIds26[38] is 2130969305 and has no named position in this array. Here attrIds26[39] is
     * 2130969312.
     */
    public static int attrIds26Index39 = 39;
    public static int attrIds71Index2 = 2;
    /**
     * attrIds120Index14 skips position 13. attrIds120[14] is 2130969397.
     */
    public static int attrIds120Index14 = 14;
    public static int attrIds122Index48 = 48;
    public static int attrIds23Index6 = 6;
    public static int attrIds26Index40 = 40;
    public static int attrIds71Index3 = 3;
    public static int attrIds122Index49 = 49;
    public static int attrIds23Index7 = 7;
    public static int attrIds26Index41 = 41;
    public static int attrIds71Index4 = 4;
    /**
     * attrIds121 has one element, so position 0 is its only valid index and reads 2130969423.
     */
    public static int attrIds121Index0 = 0;
    public static int attrIds122Index50 = 50;
    public static int attrIds23Index8 = 8;
    public static int attrIds71Index5 = 5;
    public static int attrIds122Index51 = 51;
    public static int attrIds23Index9 = 9;
    /**
     * attrIds27 has seven elements, with positions 0 to 6 all named. attrIds27[4] is 2130969300,
     * which is also attrIds69[1].
     */
    public static int attrIds27Index0 = 0;
    public static int attrIds71Index6 = 6;
    public static int attrIds122Index0 = 0;
    public static int attrIds122Index52 = 52;
    public static int attrIds23Index10 = 10;
    public static int attrIds27Index1 = 1;
    public static int attrIds71Index7 = 7;
    /**
     * attrIds104 has a single element, so this position reads 2130968665.
     */
    public static int attrIds104Index0 = 0;
    public static int attrIds122Index1 = 1;
    public static int attrIds122Index53 = 53;
    public static int attrIds23Index11 = 11;
    public static int attrIds27Index2 = 2;
    public static int attrIds71Index8 = 8;
    public static int attrIds122Index2 = 2;
    public static int attrIds122Index54 = 54;
    public static int attrIds23Index12 = 12;
    public static int attrIds27Index3 = 3;
    public static int attrIds71Index9 = 9;
    public static int attrIds122Index3 = 3;
    /**
     * attrIds122[57] is 2130969333, the first named position after the unnamed pair at 55 and 56.
     */
    public static int attrIds122Index57 = 57;
    public static int attrIds23Index13 = 13;
    public static int attrIds27Index4 = 4;
    /**
     * attrIds106 has ten elements, with positions 0 to 9 all named. Its values rise by one except
     * between positions 4 and 5, where 2130968815 is followed by 2130968817.
     */
    public static int attrIds106Index0 = 0;
    public static int attrIds122Index4 = 4;
    public static int attrIds122Index58 = 58;
    public static int attrIds23Index14 = 14;
    public static int attrIds27Index5 = 5;
    public static int attrIds106Index1 = 1;
    public static int attrIds122Index5 = 5;
    public static int attrIds122Index59 = 59;
    public static int attrIds23Index15 = 15;
    public static int attrIds27Index6 = 6;
    /**
     * attrIds73 and attrIds75 hold the same two ids in the same order, but they are separate array
     * objects. Assigning an element of one leaves the other as it was, and their index fields are
     * separate too.
     */
    public static int attrIds73Index0 = 0;
    public static int attrIds106Index2 = 2;
    public static int attrIds122Index6 = 6;
    public static int attrIds122Index60 = 60;
    public static int attrIds23Index16 = 16;
    public static int attrIds73Index1 = 1;
    public static int attrIds106Index3 = 3;
    public static int attrIds122Index7 = 7;
    public static int attrIds122Index61 = 61;
    /**
     * attrIds28 has three elements, all named. attrIds28[0] is 2130969004.
     */
    public static int attrIds28Index0 = 0;
    public static int attrIds106Index4 = 4;
    public static int attrIds122Index8 = 8;
    public static int attrIds122Index62 = 62;
    public static int attrIds28Index1 = 1;
    public static int attrIds106Index5 = 5;
    public static int attrIds122Index9 = 9;
    public static int attrIds122Index63 = 63;
    public static int attrIds28Index2 = 2;
    public static int attrIds75Index0 = 0;
    public static int attrIds106Index6 = 6;
    public static int attrIds122Index10 = 10;
    public static int attrIds122Index64 = 64;
    /**
     * attrIds26[0] is 16842804. That value also opens attrIds16, attrIds17, attrIds78, attrIds123
     * and attrIds125, each at position 0.
     */
    public static int attrIds26Index0 = 0;
    /**
     * attrIds67 has one element, 16843296, and the same id is attrIds105[2].
     */
    public static int attrIds67Index0 = 0;
    public static int attrIds75Index1 = 1;
    public static int attrIds106Index7 = 7;
    public static int attrIds122Index11 = 11;
    public static int attrIds26Index1 = 1;
    /**
     * attrIds29 has two elements, 2130968744 and 2130968747, and both positions are named.
     */
    public static int attrIds29Index0 = 0;
    public static int attrIds106Index8 = 8;
    public static int attrIds122Index12 = 12;
    /**
     * attrIds123 has three elements, with positions 0 to 2 named. Position 0 holds 16842804, as
     * does attrIds26[0].
     */
    public static int attrIds123Index0 = 0;
    public static int attrIds26Index3 = 3;
    public static int attrIds29Index1 = 1;
    /**
     * attrIds68 has 21 elements. Its fields name 0 through 16 plus 19 and 20, leaving 17 and 18
     * (2130969302 and 2130969305) without a field.
     */
    public static int attrIds68Index0 = 0;
    public static int attrIds76Index0 = 0;
    public static int attrIds106Index9 = 9;
    public static int attrIds122Index13 = 13;
    public static int attrIds123Index1 = 1;
    public static int attrIds26Index4 = 4;
    public static int attrIds68Index1 = 1;
    public static int attrIds76Index1 = 1;
    public static int attrIds122Index14 = 14;
    public static int attrIds123Index2 = 2;
    public static int attrIds26Index5 = 5;
    public static int attrIds30Index0 = 0;
    public static int attrIds68Index2 = 2;
    public static int attrIds122Index15 = 15;
    public static int attrIds26Index6 = 6;
    public static int attrIds30Index1 = 1;
    public static int attrIds68Index3 = 3;
    public static int attrIds77Index0 = 0;
    public static int attrIds122Index16 = 16;
    public static int attrIds26Index7 = 7;
    public static int attrIds30Index2 = 2;
    public static int attrIds68Index4 = 4;
    public static int attrIds77Index1 = 1;
    public static int attrIds122Index17 = 17;
    public static int attrIds26Index8 = 8;
    public static int attrIds68Index5 = 5;
    public static int attrIds77Index2 = 2;
    /**
     * attrIds110 has eight elements, with positions 0 to 7 all named. attrIds110[0] is 16843039
     * and attrIds110[7] is 2130969170.
     */
    public static int attrIds110Index0 = 0;
    public static int attrIds122Index18 = 18;
    public static int attrIds26Index9 = 9;
    public static int attrIds68Index6 = 6;
    public static int attrIds110Index1 = 1;
    public static int attrIds122Index19 = 19;
    public static int attrIds26Index10 = 10;
    public static int attrIds68Index7 = 7;
    /**
     * attrIds78 and attrIds77 share their last two ids, 16844159 and 2130969116, at positions 1
     * and 2, but differ at position 0. So attrIds78Index1 and attrIds77Index1 reach the same id.
     */
    public static int attrIds78Index0 = 0;
    public static int attrIds110Index2 = 2;
    public static int attrIds122Index20 = 20;
    public static int attrIds26Index11 = 11;
    public static int attrIds68Index8 = 8;
    public static int attrIds78Index1 = 1;
    public static int attrIds110Index3 = 3;
    public static int attrIds122Index21 = 21;
    public static int attrIds26Index12 = 12;
    public static int attrIds68Index9 = 9;
    public static int attrIds78Index2 = 2;
    public static int attrIds110Index4 = 4;
    public static int attrIds122Index22 = 22;
    public static int attrIds26Index13 = 13;
    public static int attrIds68Index10 = 10;
    public static int attrIds110Index5 = 5;
    public static int attrIds122Index23 = 23;
    public static int attrIds26Index14 = 14;
    public static int attrIds68Index11 = 11;
    public static int attrIds110Index6 = 6;
    public static int attrIds122Index24 = 24;
    public static int attrIds26Index15 = 15;
    public static int attrIds68Index12 = 12;
    /**
     * attrIds80 has three elements, all named. attrIds80[0] is 2130969216, which is also
     * attrIds21[8].
     */
    public static int attrIds80Index0 = 0;
    public static int attrIds110Index7 = 7;
    public static int attrIds122Index25 = 25;
    public static int attrIds26Index16 = 16;
    public static int attrIds68Index13 = 13;
    public static int attrIds80Index1 = 1;
    public static int attrIds122Index26 = 26;
    public static int attrIds26Index17 = 17;
    public static int attrIds68Index14 = 14;
    public static int attrIds80Index2 = 2;
    public static int attrIds122Index27 = 27;
    public static int attrIds26Index18 = 18;
    public static int attrIds68Index15 = 15;
    public static int attrIds122Index28 = 28;
    public static int attrIds26Index19 = 19;
    public static int attrIds68Index16 = 16;
    public static int attrIds122Index29 = 29;
    public static int attrIds26Index20 = 20;
    /**
     * After 16 the named attrIds68 positions jump to 19, which reads 2130969347. Position 20 reads
     * 2130969348.
     */
    public static int attrIds68Index19 = 19;
    public static int attrIds122Index30 = 30;
    public static int attrIds26Index21 = 21;
    public static int attrIds68Index20 = 20;
    public static int attrIds122Index31 = 31;
    public static int attrIds20Index1 = 1;
    public static int attrIds26Index22 = 22;
    /**
     * attrIds44 holds 2130968658 and 2130968659. attrIds46 holds only the first of these, so
     * attrIds44Index0 and attrIds46Index0 both reach 2130968658 through their own arrays.
     */
    public static int attrIds44Index0 = 0;
    public static int attrIds122Index32 = 32;
    public static int attrIds20Index2 = 2;
    public static int attrIds26Index23 = 23;
    public static int attrIds44Index1 = 1;
    public static int attrIds69Index0 = 0;
    public static int attrIds122Index33 = 33;
    public static int attrIds20Index3 = 3;
    public static int attrIds26Index24 = 24;
    public static int attrIds69Index1 = 1;
    public static int attrIds122Index34 = 34;
    public static int attrIds20Index4 = 4;
    public static int attrIds26Index25 = 25;
    public static int attrIds69Index2 = 2;
    public static int attrIds122Index35 = 35;
    public static int attrIds20Index5 = 5;
    public static int attrIds26Index26 = 26;
    /**
     * attrIds46 has one element, so this is its only valid position.
     */
    public static int attrIds46Index0 = 0;
    public static int attrIds120Index0 = 0;
    public static int attrIds122Index36 = 36;
    public static int attrIds20Index6 = 6;
    public static int attrIds26Index27 = 27;
    /**
     * attrIds70Index1 is the lowest named position in attrIds70, and it reads 2130968840.
     */
    public static int attrIds70Index1 = 1;
    public static int attrIds120Index1 = 1;
    public static int attrIds122Index37 = 37;

    /**
     * Within each array the values are in ascending numeric order, and no value repeats inside one
     * array, though many values recur across arrays. attrIds1 holds 29 ids at positions 0 to 28.
     * No index field names a position in it.
     */
    public static int[] attrIds1 = {
            2130968637, 2130968644, 2130968645, 2130968794, 2130968795, 2130968796, 2130968797,
            2130968798, 2130968799, 2130968837, 2130968853, 2130968854, 2130968882, 2130968971, 2130968978, 2130968984,
            2130968985, 2130968989, 2130969002, 2130969021, 2130969134, 2130969217, 2130969263, 2130969270, 2130969271,
            2130969353, 2130969357, 2130969447, 2130969459
    };

    /**
     * attrIds2 has one element, 16842931, which is also the first element of attrIds40 and
     * attrIds62.
     */
    public static int[] attrIds2 = {
            16842931
    };

    public static int[] attrIds3 = {
            16843071
    };

    /**
     * attrIds4 is empty. Every subscript, including 0, throws ArrayIndexOutOfBoundsException, and
     * a loop over it runs zero times. No index field names a position in it.
     */
    public static int[] attrIds4 = new int[0];

    public static int[] attrIds5 = {
            2130968637, 2130968644, 2130968755, 2130968971, 2130969357, 2130969459
    };

    public static int[] attrIds6 = {
            2130968903, 2130969008
    };

    public static int[] attrIds7 = {
            16842994, 2130968694, 2130968695, 2130969123, 2130969124, 2130969213, 2130969315,
            2130969317
    };

    /**
     * attrIds8 holds the same six ids in the same order as attrIds113, but as a separate array
     * object.
     */
    public static int[] attrIds8 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };

    public static int[] attrIds9 = {
            16842960, 16843161
    };

    /**
     * attrIds10 begins with 16843161. That id is the second element of attrIds9 and the only
     * element of attrIds114.
     */
    public static int[] attrIds10 = {
            16843161, 16843849, 16843850, 16843851
    };

    public static int[] attrIds11 = {
            16842964, 16843919, 16844096, 2130968882, 2130968904, 2130969113, 2130969114, 2130969345
    };

    public static int[] attrIds12 = {
            2130969339, 2130969340, 2130969342, 2130969343
    };

    public static int[] attrIds13 = {
            2130969110, 2130969111, 2130969112
    };

    public static int[] attrIds14 = {
            16843033, 2130969330, 2130969445, 2130969446
    };

    public static int[] attrIds15 = {
            16843074, 2130969441, 2130969442, 2130969443
    };

    public static int[] attrIds16 = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };

    public static int[] attrIds17 = {
            16842804, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968866,
            2130968867, 2130968868, 2130968869, 2130968871, 2130968872, 2130968873, 2130968874, 2130968929, 2130968951,
            2130968960, 2130969046, 2130969116, 2130969397, 2130969425
    };

    /**
     * attrIds18 holds well over a hundred ids, and no index field names a position in it. After
     * its first two values it runs mostly in steps of one with gaps, for example 2130968588
     * followed by 2130968590.
     */
    public static int[] attrIds18 = {
            16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591,
            2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968610, 2130968614, 2130968615,
            2130968616, 2130968617, 2130968630, 2130968670, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691,
            2130968697, 2130968698, 2130968710, 2130968719, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768,
            2130968769, 2130968770, 2130968777, 2130968778, 2130968785, 2130968809, 2130968850, 2130968851, 2130968852,
            2130968856, 2130968861, 2130968876, 2130968877, 2130968879, 2130968880, 2130968881, 2130968984, 2130969000,
            2130969119, 2130969120, 2130969121, 2130969122, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969241, 2130969242, 2130969243, 2130969262, 2130969264,
            2130969275, 2130969277, 2130969278, 2130969279, 2130969296, 2130969297, 2130969298, 2130969299, 2130969327,
            2130969328, 2130969364, 2130969408, 2130969410, 2130969411, 2130969412, 2130969414, 2130969415, 2130969416,
            2130969417, 2130969420, 2130969421, 2130969461, 2130969462, 2130969463, 2130969464, 2130969493, 2130969502,
            2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511
    };

    public static int[] attrIds19 = {
            2130968638, 2130968648, 2130968649, 2130968651, 2130968652, 2130968653, 2130968986,
            2130968987, 2130969172, 2130969223, 2130969491, 2130969492
    };

    public static int[] attrIds20 = {
            16843065, 2130968976, 2130969003, 2130969182, 2130969308, 2130969310, 2130969471,
            2130969474, 2130969476
    };

    public static int[] attrIds21 = {
            2130968646, 2130968882, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921,
            2130968979, 2130969216, 2130969234, 2130969236, 2130969237
    };

    public static int[] attrIds22 = {
            16843072, 2130969016
    };

    /**
     * attrIds23[16] is 2130969302, named by attrIds23Index16. It is the only position of that id
     * with a field in this array, since 2130969305 after it has none.
     */
    public static int[] attrIds23 = {
            16843039, 16843840, 2130968646, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664,
            2130968666, 2130968667, 2130968668, 2130968966, 2130969234, 2130969236, 2130969237, 2130969240, 2130969302,
            2130969305
    };

    public static int[] attrIds24 = {
            2130968618
    };

    public static int[] attrIds25 = {
            16843071, 16843072, 2130968701, 2130968702, 2130968703, 2130968705, 2130968706, 2130968707,
            2130968800, 2130968801, 2130968803, 2130968804, 2130968806
    };

    /**
     * The first seven attrIds26 entries are the values below 2130968713.
     * attrIds26[attrIds26Index7] is the first of the larger values, 2130968713. Position 37 holds
     * 2130969302 and position 38 holds 2130969305.
     */
    public static int[] attrIds26 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968713,
            2130968714, 2130968717, 2130968718, 2130968720, 2130968721, 2130968722, 2130968724, 2130968725, 2130968726,
            2130968727, 2130968728, 2130968729, 2130968730, 2130968735, 2130968736, 2130968737, 2130968739, 2130968748,
            2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968895, 2130968977, 2130968990,
            2130968994, 2130969286, 2130969302, 2130969305, 2130969312, 2130969422, 2130969426
    };

    public static int[] attrIds27 = {
            2130968712, 2130968731, 2130968732, 2130968733, 2130969300, 2130969318, 2130969319
    };

    public static int[] attrIds28 = {
            2130969004, 2130969006, 2130969007
    };

    public static int[] attrIds29 = {
            2130968744, 2130968747
    };

    public static int[] attrIds30 = {
            2130968745, 2130969162, 2130969301
    };

    public static int[] attrIds31 = {
            2130968759, 2130968760, 2130968761, 2130968807, 2130968906, 2130968907, 2130968908,
            2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968916, 2130968962, 2130969175, 2130969291,
            2130969293, 2130969346, 2130969447, 2130969449, 2130969450, 2130969460
    };

    public static int[] attrIds32 = {
            2130969054, 2130969055
    };

    public static int[] attrIds33 = {
            16843173, 16843551, 16844359, 2130968619, 2130969042
    };

    public static int[] attrIds34 = {
            16843015, 2130968692, 2130968699, 2130968700
    };

    /**
     * attrIds35, attrIds36 and attrIds38 each contain the run from 2130969056 to 2130969106 with
     * only 2130969098 absent. That value appears in attrIds40. None of these three arrays has
     * index fields.
     */
    public static int[] attrIds35 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968622, 2130968655,
            2130968656, 2130968657, 2130968709, 2130968790, 2130968865, 2130968931, 2130968932, 2130968933, 2130968934,
            2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943,
            2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130969056, 2130969057, 2130969058, 2130969059,
            2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068,
            2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
            2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086,
            2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095,
            2130969096, 2130969097, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
            2130969106, 2130969207, 2130969208, 2130969249, 2130969256, 2130969480, 2130969482, 2130969494
    };

    /**
     * attrIds36 ends with 2130969109, after the shared run that closes at 2130969106.
     */
    public static int[] attrIds36 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968655, 2130968656, 2130968657, 2130968709,
            2130968787, 2130968790, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937,
            2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968945, 2130968946, 2130968947,
            2130968948, 2130968949, 2130969048, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061,
            2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070,
            2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079,
            2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
            2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969109
    };

    public static int[] attrIds37 = {
            2130968792, 2130969260
    };

    /**
     * attrIds38 differs from attrIds35 at the start: it adds 16843189 and 16843190 and 2130968849
     * and lacks 2130969494.
     */
    public static int[] attrIds38 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968622, 2130968655, 2130968656, 2130968657, 2130968709, 2130968790, 2130968849, 2130968865, 2130968931,
            2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940,
            2130968941, 2130968942, 2130968943, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130969056,
            2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
            2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074,
            2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083,
            2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092,
            2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969099, 2130969100, 2130969101, 2130969102,
            2130969103, 2130969104, 2130969105, 2130969106, 2130969207, 2130969208, 2130969249, 2130969256, 2130969480,
            2130969482
    };

    public static int[] attrIds39 = {
            2130969041, 2130969344
    };

    public static int[] attrIds40 = {
            16842931, 2130969051, 2130969052, 2130969053, 2130969098, 2130969107, 2130969108
    };

    public static int[] attrIds41 = {
            2130968629, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836,
            2130968838, 2130968839
    };

    public static int[] attrIds42 = {
            2130968627, 2130968628, 2130968654, 2130968763, 2130968870, 2130968965, 2130969326,
            2130969429
    };

    public static int[] attrIds43 = {
            2130968758, 2130968882, 2130968914, 2130968977, 2130969312, 2130969316
    };

    public static int[] attrIds44 = {
            2130968658, 2130968659
    };

    public static int[] attrIds45 = {
            16842766, 2130968646, 2130968647, 2130968669, 2130968882, 2130968895, 2130968922,
            2130968923, 2130968977, 2130968988, 2130969174, 2130969269, 2130969286, 2130969302, 2130969305, 2130969312,
            2130969488
    };

    public static int[] attrIds46 = {
            2130968658
    };

    public static int[] attrIds47 = {
            2130969032, 2130969117
    };

    public static int[] attrIds48 = {
            2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958
    };

    public static int[] attrIds49 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968950, 2130968959, 2130968960,
            2130968961, 2130969487
    };

    public static int[] attrIds50 = {
            16843017, 16843264, 2130968963
    };

    public static int[] attrIds51 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };

    public static int[] attrIds52 = {
            16843173, 16844052
    };

    public static int[] attrIds53 = {
            2130968621, 2130968686, 2130968808, 2130968828, 2130969232, 2130969287, 2130969288,
            2130969289, 2130969496
    };

    public static int[] attrIds54 = {
            2130969234, 2130969236, 2130969237, 2130969240
    };

    /**
     * attrIds55 opens with ten consecutive values from 16843551 to 16843560. attrIds56 and
     * attrIds58 lack 16843552 and 16843553 from that run.
     */
    public static int[] attrIds55 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968830, 2130968964, 2130969207, 2130969209, 2130969480, 2130969482
    };

    /**
     * attrIds56 and attrIds58 both have 20 elements and match in their first 16. attrIds56 ends
     * with 2130969498 to 2130969501, while attrIds58 ends with 2130969497 to 2130969500. The same
     * position in the two arrays therefore yields different ids at 16 through 19.
     */
    public static int[] attrIds56 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968830, 2130968964, 2130969207, 2130969209, 2130969480, 2130969482, 2130969498, 2130969499,
            2130969500, 2130969501
    };

    public static int[] attrIds57 = {
            2130968830, 2130968865, 2130968964, 2130969039, 2130969209, 2130969249, 2130969251,
            2130969252, 2130969253, 2130969254, 2130969320, 2130969480
    };

    public static int[] attrIds58 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968830, 2130968964, 2130969207, 2130969209, 2130969480, 2130969482, 2130969497, 2130969498,
            2130969499, 2130969500
    };

    public static int[] attrIds59 = {
            2130968964, 2130969209, 2130969210, 2130969211, 2130969225, 2130969227, 2130969228,
            2130969484, 2130969485, 2130969486
    };

    /**
     * attrIds60 also lacks 2130969087, which appears in attrIds35, attrIds36 and attrIds38. So its
     * elements after 2130969086 sit at different positions than the same values in those arrays.
     */
    public static int[] attrIds60 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968655, 2130968656, 2130968657, 2130968709, 2130968790, 2130969056, 2130969057, 2130969058, 2130969059,
            2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068,
            2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
            2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086,
            2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096,
            2130969097, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
            2130969173, 2130969177, 2130969181, 2130969185
    };

    public static int[] attrIds61 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968854, 2130968859, 2130969178,
            2130969311
    };

    public static int[] attrIds62 = {
            16842931, 16842996, 16842997, 16843137
    };

    public static int[] attrIds63 = {
            2130969001, 2130969005
    };

    public static int[] attrIds64 = {
            16843436, 16843437
    };

    public static int[] attrIds65 = {
            2130968639, 2130968640, 2130968641, 2130968642
    };

    public static int[] attrIds66 = {
            2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142
    };

    public static int[] attrIds67 = {
            16843296
    };

    /**
     * attrIds68 keeps 2130969302 and 2130969305 at positions 17 and 18, just before its last two
     * named positions.
     */
    public static int[] attrIds68 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968646, 2130968647,
            2130968816, 2130968882, 2130968989, 2130968991, 2130968992, 2130968993, 2130968995, 2130968996, 2130969286,
            2130969302, 2130969305, 2130969347, 2130969348
    };

    public static int[] attrIds69 = {
            2130968711, 2130969300, 2130969319
    };

    public static int[] attrIds70 = {
            16843277, 2130968840, 2130968841, 2130968842, 2130968843, 2130969222, 2130969276,
            2130969512, 2130969513, 2130969514
    };

    public static int[] attrIds71 = {
            16843191, 16843192, 16843193, 16843194, 2130969014, 2130969025, 2130969026, 2130969033,
            2130969034, 2130969038
    };

    public static int[] attrIds72 = {
            16843237, 2130968704, 2130968713, 2130968715, 2130968716, 2130968717, 2130969286,
            2130969302, 2130969305, 2130969341, 2130969347, 2130969348
    };

    public static int[] attrIds73 = {
            2130968699, 2130969489
    };

    public static int[] attrIds74 = {
            2130968855, 2130968857, 2130968858, 2130968860
    };

    public static int[] attrIds75 = {
            2130968699, 2130969489
    };

    /**
     * attrIds76 holds only 2130969302 and 2130969305, named as positions 0 and 1. The same pair
     * sits at 17 and 18 in attrIds68 and at 55 and 56 in attrIds122, so a position from one array
     * does not carry over to another.
     */
    public static int[] attrIds76 = {
            2130969302, 2130969305
    };

    public static int[] attrIds77 = {
            16843958, 16844159, 2130969116
    };

    public static int[] attrIds78 = {
            16842804, 16844159, 2130969116
    };

    public static int[] attrIds79 = {
            2130968746, 2130969040
    };

    public static int[] attrIds80 = {
            2130969216, 2130969354, 2130969448
    };

    public static int[] attrIds81 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };

    /**
     * attrIds82 holds 23 ids, with positions 0 to 22 and no index fields.
     */
    public static int[] attrIds82 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968620, 2130968793,
            2130968995, 2130968996, 2130969224, 2130969309, 2130969466
    };

    public static int[] attrIds83 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969268,
            2130969349
    };

    public static int[] attrIds84 = {
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191
    };

    public static int[] attrIds85 = {
            2130968622, 2130968865, 2130969206, 2130969208, 2130969249, 2130969480
    };

    public static int[] attrIds86 = {
            2130969226, 2130969229
    };

    public static int[] attrIds87 = {
            2130968625, 2130968829, 2130969048, 2130969192, 2130969207, 2130969313
    };

    public static int[] attrIds88 = {
            2130968844, 2130969049
    };

    public static int[] attrIds89 = {
            2130969394, 2130969395, 2130969396
    };

    public static int[] attrIds90 = {
            16843093, 16843097, 16843173, 2130969136, 2130969302
    };

    public static int[] attrIds91 = {
            2130968646, 2130968882, 2130969012, 2130969013, 2130969018, 2130969019, 2130969022,
            2130969023, 2130969024, 2130969036, 2130969037, 2130969038, 2130969045, 2130969179
    };

    public static int[] attrIds92 = {
            2130968970, 2130969180
    };

    public static int[] attrIds93 = {
            16842964, 16842973, 16843039, 2130968882, 2130968970, 2130969013, 2130969015, 2130969017,
            2130969018, 2130969019, 2130969020, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030,
            2130969031, 2130969035, 2130969038, 2130969179, 2130969302, 2130969305, 2130969350, 2130969351
    };

    public static int[] attrIds94 = {
            2130968743, 2130969393
    };

    public static int[] attrIds95 = {
            2130968862, 2130968863, 2130968864, 2130969115, 2130969169, 2130969176, 2130969212,
            2130969220, 2130969230, 2130969467, 2130969468, 2130969469
    };

    public static int[] attrIds96 = {
            16843126, 16843465, 2130969231
    };

    /**
     * attrIds97 has one element, 2130969338.
     */
    public static int[] attrIds97 = {
            2130969338
    };

    public static int[] attrIds98 = {
            16842972, 16843551, 2130969087, 2130969207, 2130969494
    };

    public static int[] attrIds99 = {
            2130969162
    };

    public static int[] attrIds100 = {
            2130969183, 2130969490
    };

    public static int[] attrIds101 = {
            2130969233, 2130969239
    };

    public static int[] attrIds102 = {
            16842948, 16842987, 16842993, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928,
            2130969050, 2130969285, 2130969325, 2130969331
    };

    public static int[] attrIds103 = {
            2130969009
    };

    public static int[] attrIds104 = {
            2130968665
    };

    /**
     * attrIds105 holds 17 ids, and its third, 16843296, is the sole element of attrIds67.
     */
    public static int[] attrIds105 = {
            16842970, 16843039, 16843296, 16843364, 2130968748, 2130968786, 2130968845, 2130968967,
            2130968997, 2130969047, 2130969272, 2130969273, 2130969294, 2130969295, 2130969352, 2130969361, 2130969495
    };

    public static int[] attrIds106 = {
            2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968817, 2130968818,
            2130968819, 2130968820, 2130968821
    };

    public static int[] attrIds107 = {
            2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806,
            2130969302, 2130969305, 2130969347, 2130969348
    };

    public static int[] attrIds108 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130968968, 2130968969, 2130969043,
            2130969044, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969438, 2130969439, 2130969440,
            2130969444, 2130969471, 2130969472, 2130969473, 2130969475
    };

    public static int[] attrIds109 = {
            2130969322, 2130969323, 2130969324
    };

    public static int[] attrIds110 = {
            16843039, 2130968608, 2130968623, 2130968643, 2130968646, 2130968647, 2130968882,
            2130969170
    };

    public static int[] attrIds111 = {
            16842930, 16843126, 16843131, 16843362, 2130969263
    };

    public static int[] attrIds112 = {
            16842960, 2130968791
    };

    /**
     * attrIds113 is a separate object with the same contents as attrIds8, so a write to one of
     * them does not show in the other.
     */
    public static int[] attrIds113 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };

    public static int[] attrIds114 = {
            16843161
    };

    public static int[] attrIds115 = {
            2130968846
    };

    public static int[] attrIds116 = {
            16843044, 16843045, 16843074, 2130969314, 2130969329, 2130969362, 2130969363, 2130969365,
            2130969435, 2130969436, 2130969437, 2130969470, 2130969477, 2130969478
    };

    /**
     * attrIds117 has one element, 2130969489, which is also the last element of attrIds73 and of
     * attrIds75.
     */
    public static int[] attrIds117 = {
            2130969489
    };

    public static int[] attrIds118 = {
            16842754, 16842994, 16843087
    };

    public static int[] attrIds119 = {
            2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372,
            2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381,
            2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969390, 2130969391,
            2130969392
    };

    public static int[] attrIds120 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968951, 2130968960, 2130969397, 2130969425
    };

    public static int[] attrIds121 = {
            2130969423
    };

    /**
     * attrIds122 ends at position 64 with 2130969360. This matches attrIds122Index64, the highest
     * index field in the document.
     */
    public static int[] attrIds122 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 2130968675, 2130968676, 2130968677,
            2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968822,
            2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968887, 2130968888, 2130968889, 2130968890,
            2130968891, 2130968892, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902,
            2130968905, 2130968972, 2130968973, 2130968974, 2130968975, 2130968980, 2130968981, 2130968982, 2130968983,
            2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969257, 2130969258, 2130969259, 2130969265,
            2130969266, 2130969267, 2130969302, 2130969305, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
            2130969358, 2130969359, 2130969360
    };

    public static int[] attrIds123 = {
            16842804, 2130968893, 2130968894
    };

    public static int[] attrIds124 = {
            16842927, 16843072, 2130968693, 2130968756, 2130968757, 2130968794, 2130968795,
            2130968796, 2130968797, 2130968798, 2130968799, 2130969134, 2130969135, 2130969171, 2130969179, 2130969214,
            2130969215, 2130969263, 2130969353, 2130969355, 2130969356, 2130969447, 2130969451, 2130969452, 2130969453,
            2130969454, 2130969455, 2130969456, 2130969457, 2130969458
    };

    /**
     * attrIds125 holds eight ids, and only its last one, 2130968646, is above 16843087.
     */
    public static int[] attrIds125 = {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968646
    };

    public static int[] attrIds126 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840
    };

    public static int[] attrIds127 = {
            16842960, 2130968636, 2130968788, 2130968789, 2130968878, 2130969049, 2130969204,
            2130969249, 2130969332, 2130969479, 2130969481
    };

    public static int[] attrIds128 = {
            2130968791, 2130969281, 2130969282, 2130969283, 2130969284
    };

    public static int[] attrIds129 = {
            16842752, 16842970, 2130969235, 2130969238, 2130969427
    };

    public static int[] attrIds130 = {
            16842964, 2130968646, 2130968647
    };

    /**
     * attrIds131 has one element, 16842948, which opens attrIds35, attrIds36, attrIds38, attrIds60
     * and attrIds102.
     */
    public static int[] attrIds131 = {
            16842948
    };

    /**
     * attrIds132 is the last array. It holds three ids, 16842960, 16842994 and 16842995, and no
     * index field names any of its positions.
     */
    public static int[] attrIds132 = {
            16842960, 16842994, 16842995
    };

}
