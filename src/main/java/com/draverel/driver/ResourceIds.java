package com.draverel.driver;

// View id values, named after their hexadecimal resource id
public final class ResourceIds {


    /**
     * Each value is the decimal form of the hex in its name. For example, 0x7F0A007F = 0x7F0A0000
     * (2131361792) + 0x7F (127) = 2131361919. In the usual Android id layout, the top byte 0x7F is
     * the app package, the next byte 0x0A is the resource type shared by every entry here, and the
     * low 16 bits select the entry. These are literals, not references to generated R fields, so
     * if the resources are rebuilt and ids shift, these values stay as they are and must be
     * updated by hand.
     */
    public static final int ID_7F0A007F = 2131361919;
    /**
     * To add an entry, convert the low 16 bits and add 2131361792. For example, 0x0114 is 276,
     * giving 2131362068.
     */
    public static final int ID_7F0A0114 = 2131362068;
    /**
     * 0x01B4 is 436, so the value is 2131361792 + 436 = 2131362228.
     */
    public static final int ID_7F0A01B4 = 2131362228;
    public static final int ID_7F0A027D = 2131362429;
    public static final int ID_7F0A0348 = 2131362632;
    public static final int ID_7F0A0397 = 2131362711;
    /**
     * 0x0406 is 1030, giving 2131362822, the largest value in the class.
     */
    public static final int ID_7F0A0406 = 2131362822;
    public static final int ID_7F0A0080 = 2131361920;
    public static final int ID_7F0A0115 = 2131362069;
    public static final int ID_7F0A01B7 = 2131362231;
    public static final int ID_7F0A0284 = 2131362436;
    public static final int ID_7F0A0349 = 2131362633;
    public static final int ID_7F0A0399 = 2131362713;
    public static final int ID_7F0A0082 = 2131361922;
    public static final int ID_7F0A0119 = 2131362073;
    public static final int ID_7F0A01B8 = 2131362232;
    public static final int ID_7F0A0287 = 2131362439;
    public static final int ID_7F0A034A = 2131362634;
    public static final int ID_7F0A039A = 2131362714;
    public static final int ID_7F0A0084 = 2131361924;
    public static final int ID_7F0A011A = 2131362074;
    public static final int ID_7F0A01B9 = 2131362233;
    public static final int ID_7F0A0288 = 2131362440;
    public static final int ID_7F0A034B = 2131362635;
    public static final int ID_7F0A039B = 2131362715;
    public static final int ID_7F0A0085 = 2131361925;
    public static final int ID_7F0A011B = 2131362075;
    public static final int ID_7F0A01BC = 2131362236;
    public static final int ID_7F0A028C = 2131362444;
    public static final int ID_7F0A034C = 2131362636;
    public static final int ID_7F0A039D = 2131362717;
    public static final int ID_7F0A0088 = 2131361928;
    public static final int ID_7F0A011C = 2131362076;
    public static final int ID_7F0A01C2 = 2131362242;
    public static final int ID_7F0A028E = 2131362446;
    public static final int ID_7F0A034D = 2131362637;
    public static final int ID_7F0A039E = 2131362718;
    public static final int ID_7F0A0089 = 2131361929;
    public static final int ID_7F0A011D = 2131362077;
    public static final int ID_7F0A01C3 = 2131362243;
    public static final int ID_7F0A028F = 2131362447;
    public static final int ID_7F0A034F = 2131362639;
    public static final int ID_7F0A039F = 2131362719;
    public static final int ID_7F0A008A = 2131361930;
    public static final int ID_7F0A011E = 2131362078;
    public static final int ID_7F0A01C4 = 2131362244;
    public static final int ID_7F0A0293 = 2131362451;
    public static final int ID_7F0A0350 = 2131362640;
    public static final int ID_7F0A03A0 = 2131362720;
    public static final int ID_7F0A0093 = 2131361939;
    public static final int ID_7F0A011F = 2131362079;
    public static final int ID_7F0A01C7 = 2131362247;
    public static final int ID_7F0A0294 = 2131362452;
    public static final int ID_7F0A0351 = 2131362641;
    public static final int ID_7F0A03A1 = 2131362721;
    public static final int ID_7F0A0094 = 2131361940;
    public static final int ID_7F0A0120 = 2131362080;
    public static final int ID_7F0A01C8 = 2131362248;
    public static final int ID_7F0A0295 = 2131362453;
    public static final int ID_7F0A0353 = 2131362643;
    public static final int ID_7F0A03A2 = 2131362722;
    public static final int ID_7F0A0095 = 2131361941;
    public static final int ID_7F0A0121 = 2131362081;
    public static final int ID_7F0A01CC = 2131362252;
    public static final int ID_7F0A0296 = 2131362454;
    public static final int ID_7F0A0355 = 2131362645;
    public static final int ID_7F0A03A3 = 2131362723;
    public static final int ID_7F0A0096 = 2131361942;
    public static final int ID_7F0A0122 = 2131362082;
    public static final int ID_7F0A01CD = 2131362253;
    public static final int ID_7F0A0297 = 2131362455;
    public static final int ID_7F0A0357 = 2131362647;
    public static final int ID_7F0A03A4 = 2131362724;
    public static final int ID_7F0A009A = 2131361946;
    public static final int ID_7F0A0127 = 2131362087;
    public static final int ID_7F0A01CE = 2131362254;
    public static final int ID_7F0A029E = 2131362462;
    public static final int ID_7F0A0358 = 2131362648;
    public static final int ID_7F0A03A5 = 2131362725;
    public static final int ID_7F0A009C = 2131361948;
    public static final int ID_7F0A0128 = 2131362088;
    public static final int ID_7F0A01CF = 2131362255;
    public static final int ID_7F0A029F = 2131362463;
    public static final int ID_7F0A0359 = 2131362649;
    public static final int ID_7F0A03A8 = 2131362728;
    public static final int ID_7F0A009D = 2131361949;
    public static final int ID_7F0A0129 = 2131362089;
    public static final int ID_7F0A01D0 = 2131362256;
    public static final int ID_7F0A02A0 = 2131362464;
    public static final int ID_7F0A035A = 2131362650;
    public static final int ID_7F0A03A9 = 2131362729;
    public static final int ID_7F0A009F = 2131361951;
    public static final int ID_7F0A012E = 2131362094;
    public static final int ID_7F0A01D2 = 2131362258;
    public static final int ID_7F0A02A2 = 2131362466;
    public static final int ID_7F0A035B = 2131362651;
    public static final int ID_7F0A03AA = 2131362730;
    public static final int ID_7F0A00A4 = 2131361956;
    public static final int ID_7F0A0156 = 2131362134;
    public static final int ID_7F0A01D3 = 2131362259;
    public static final int ID_7F0A02A3 = 2131362467;
    public static final int ID_7F0A035D = 2131362653;
    public static final int ID_7F0A03AB = 2131362731;
    public static final int ID_7F0A00AB = 2131361963;
    public static final int ID_7F0A0157 = 2131362135;
    public static final int ID_7F0A01D4 = 2131362260;
    public static final int ID_7F0A02A6 = 2131362470;
    public static final int ID_7F0A035E = 2131362654;
    public static final int ID_7F0A03B7 = 2131362743;
    public static final int ID_7F0A00AE = 2131361966;
    public static final int ID_7F0A015B = 2131362139;
    public static final int ID_7F0A01E1 = 2131362273;
    public static final int ID_7F0A02AA = 2131362474;
    public static final int ID_7F0A035F = 2131362655;
    public static final int ID_7F0A03B8 = 2131362744;
    public static final int ID_7F0A00B4 = 2131361972;
    public static final int ID_7F0A015C = 2131362140;
    public static final int ID_7F0A01E2 = 2131362274;
    public static final int ID_7F0A02AD = 2131362477;
    public static final int ID_7F0A0361 = 2131362657;
    public static final int ID_7F0A03B9 = 2131362745;
    public static final int ID_7F0A00B5 = 2131361973;
    public static final int ID_7F0A015D = 2131362141;
    public static final int ID_7F0A0208 = 2131362312;
    public static final int ID_7F0A02B1 = 2131362481;
    public static final int ID_7F0A0362 = 2131362658;
    public static final int ID_7F0A03BA = 2131362746;
    public static final int ID_7F0A00C6 = 2131361990;
    public static final int ID_7F0A015F = 2131362143;
    public static final int ID_7F0A020A = 2131362314;
    public static final int ID_7F0A02B6 = 2131362486;
    public static final int ID_7F0A0363 = 2131362659;
    public static final int ID_7F0A03BB = 2131362747;
    public static final int ID_7F0A00C7 = 2131361991;
    public static final int ID_7F0A0160 = 2131362144;
    public static final int ID_7F0A020C = 2131362316;
    public static final int ID_7F0A02B7 = 2131362487;
    public static final int ID_7F0A0365 = 2131362661;
    public static final int ID_7F0A03C1 = 2131362753;
    public static final int ID_7F0A00CD = 2131361997;
    public static final int ID_7F0A0161 = 2131362145;
    public static final int ID_7F0A020D = 2131362317;
    public static final int ID_7F0A02B8 = 2131362488;
    public static final int ID_7F0A0366 = 2131362662;
    public static final int ID_7F0A03C2 = 2131362754;
    public static final int ID_7F0A00CE = 2131361998;
    public static final int ID_7F0A0162 = 2131362146;
    public static final int ID_7F0A020E = 2131362318;
    public static final int ID_7F0A02B9 = 2131362489;
    public static final int ID_7F0A0367 = 2131362663;
    public static final int ID_7F0A03C3 = 2131362755;
    public static final int ID_7F0A00CF = 2131361999;
    public static final int ID_7F0A0169 = 2131362153;
    public static final int ID_7F0A020F = 2131362319;
    public static final int ID_7F0A02BA = 2131362490;
    public static final int ID_7F0A036A = 2131362666;
    public static final int ID_7F0A03C4 = 2131362756;
    /**
     * 0x002C is 44, giving 2131361836, the smallest value in the class. So every entry lies
     * between 0x7F0A002C and 0x7F0A0406.
     */
    public static final int ID_7F0A002C = 2131361836;
    /**
     * Fields initialised with int literals are compile-time constants. The compiler copies their
     * values into every class that uses them, so a changed value takes effect there only after
     * those classes are recompiled.
     */
    public static final int ID_7F0A00D0 = 2131362000;
    /**
     * Because they are constants, these fields can serve as switch case labels. A value repeated
     * under two names would make such a switch fail to compile with a duplicate case label.
     */
    public static final int ID_7F0A016E = 2131362158;
    /**
     * Declaration order carries no meaning, and the entries are not sorted by id. Search for a
     * name before adding it, since a second field with the same name will not compile.
     */
    public static final int ID_7F0A0216 = 2131362326;
    public static final int ID_7F0A02C6 = 2131362502;
    public static final int ID_7F0A036B = 2131362667;
    public static final int ID_7F0A03C5 = 2131362757;
    public static final int ID_7F0A0042 = 2131361858;
    public static final int ID_7F0A00D1 = 2131362001;
    public static final int ID_7F0A0174 = 2131362164;
    public static final int ID_7F0A021A = 2131362330;
    public static final int ID_7F0A02DB = 2131362523;
    public static final int ID_7F0A036C = 2131362668;
    public static final int ID_7F0A03C6 = 2131362758;
    public static final int ID_7F0A0045 = 2131361861;
    public static final int ID_7F0A00D2 = 2131362002;
    public static final int ID_7F0A0175 = 2131362165;
    public static final int ID_7F0A021B = 2131362331;
    public static final int ID_7F0A02DF = 2131362527;
    public static final int ID_7F0A036D = 2131362669;
    public static final int ID_7F0A03C9 = 2131362761;
    public static final int ID_7F0A0051 = 2131361873;
    public static final int ID_7F0A00D3 = 2131362003;
    public static final int ID_7F0A0176 = 2131362166;
    public static final int ID_7F0A021D = 2131362333;
    public static final int ID_7F0A02F7 = 2131362551;
    public static final int ID_7F0A036E = 2131362670;
    public static final int ID_7F0A03CA = 2131362762;
    public static final int ID_7F0A0052 = 2131361874;
    public static final int ID_7F0A00D4 = 2131362004;
    public static final int ID_7F0A0178 = 2131362168;
    public static final int ID_7F0A0223 = 2131362339;
    public static final int ID_7F0A0302 = 2131362562;
    public static final int ID_7F0A036F = 2131362671;
    public static final int ID_7F0A03CB = 2131362763;
    public static final int ID_7F0A0054 = 2131361876;
    public static final int ID_7F0A00D6 = 2131362006;
    public static final int ID_7F0A0179 = 2131362169;
    public static final int ID_7F0A022F = 2131362351;
    public static final int ID_7F0A0309 = 2131362569;
    public static final int ID_7F0A0370 = 2131362672;
    public static final int ID_7F0A03CC = 2131362764;
    public static final int ID_7F0A0055 = 2131361877;
    public static final int ID_7F0A00D7 = 2131362007;
    public static final int ID_7F0A017A = 2131362170;
    public static final int ID_7F0A0232 = 2131362354;
    public static final int ID_7F0A030A = 2131362570;
    public static final int ID_7F0A0374 = 2131362676;
    public static final int ID_7F0A03CD = 2131362765;
    public static final int ID_7F0A0056 = 2131361878;
    public static final int ID_7F0A00D8 = 2131362008;
    public static final int ID_7F0A017B = 2131362171;
    public static final int ID_7F0A0237 = 2131362359;
    public static final int ID_7F0A030B = 2131362571;
    public static final int ID_7F0A0376 = 2131362678;
    public static final int ID_7F0A03CE = 2131362766;
    public static final int ID_7F0A0057 = 2131361879;
    public static final int ID_7F0A00D9 = 2131362009;
    public static final int ID_7F0A017D = 2131362173;
    public static final int ID_7F0A0238 = 2131362360;
    public static final int ID_7F0A030C = 2131362572;
    public static final int ID_7F0A0377 = 2131362679;
    public static final int ID_7F0A03CF = 2131362767;
    public static final int ID_7F0A0058 = 2131361880;
    public static final int ID_7F0A00DA = 2131362010;
    public static final int ID_7F0A017F = 2131362175;
    public static final int ID_7F0A025D = 2131362397;
    public static final int ID_7F0A030D = 2131362573;
    public static final int ID_7F0A0378 = 2131362680;
    public static final int ID_7F0A03D0 = 2131362768;
    public static final int ID_7F0A0059 = 2131361881;
    public static final int ID_7F0A00DB = 2131362011;
    public static final int ID_7F0A0180 = 2131362176;
    public static final int ID_7F0A025E = 2131362398;
    public static final int ID_7F0A0326 = 2131362598;
    public static final int ID_7F0A037B = 2131362683;
    public static final int ID_7F0A03D1 = 2131362769;
    public static final int ID_7F0A005A = 2131361882;
    public static final int ID_7F0A00EF = 2131362031;
    public static final int ID_7F0A0181 = 2131362177;
    public static final int ID_7F0A0265 = 2131362405;
    public static final int ID_7F0A032A = 2131362602;
    public static final int ID_7F0A037D = 2131362685;
    public static final int ID_7F0A03D2 = 2131362770;
    public static final int ID_7F0A005B = 2131361883;
    public static final int ID_7F0A00F8 = 2131362040;
    public static final int ID_7F0A0183 = 2131362179;
    public static final int ID_7F0A0266 = 2131362406;
    public static final int ID_7F0A032D = 2131362605;
    public static final int ID_7F0A037E = 2131362686;
    public static final int ID_7F0A03D3 = 2131362771;
    public static final int ID_7F0A005F = 2131361887;
    public static final int ID_7F0A00FA = 2131362042;
    public static final int ID_7F0A0184 = 2131362180;
    public static final int ID_7F0A0267 = 2131362407;
    public static final int ID_7F0A032E = 2131362606;
    public static final int ID_7F0A037F = 2131362687;
    public static final int ID_7F0A03D4 = 2131362772;
    public static final int ID_7F0A0060 = 2131361888;
    public static final int ID_7F0A00FD = 2131362045;
    public static final int ID_7F0A0185 = 2131362181;
    public static final int ID_7F0A0268 = 2131362408;
    public static final int ID_7F0A0331 = 2131362609;
    public static final int ID_7F0A0380 = 2131362688;
    public static final int ID_7F0A03D5 = 2131362773;
    public static final int ID_7F0A0064 = 2131361892;
    public static final int ID_7F0A0100 = 2131362048;
    public static final int ID_7F0A0186 = 2131362182;
    public static final int ID_7F0A0269 = 2131362409;
    public static final int ID_7F0A0332 = 2131362610;
    public static final int ID_7F0A0385 = 2131362693;
    public static final int ID_7F0A03D6 = 2131362774;
    public static final int ID_7F0A0069 = 2131361897;
    public static final int ID_7F0A0101 = 2131362049;
    public static final int ID_7F0A0187 = 2131362183;
    public static final int ID_7F0A026A = 2131362410;
    public static final int ID_7F0A0333 = 2131362611;
    public static final int ID_7F0A0389 = 2131362697;
    public static final int ID_7F0A03D7 = 2131362775;
    public static final int ID_7F0A006B = 2131361899;
    public static final int ID_7F0A0103 = 2131362051;
    public static final int ID_7F0A0189 = 2131362185;
    public static final int ID_7F0A026C = 2131362412;
    public static final int ID_7F0A0334 = 2131362612;
    public static final int ID_7F0A038B = 2131362699;
    public static final int ID_7F0A03DA = 2131362778;
    public static final int ID_7F0A006D = 2131361901;
    public static final int ID_7F0A0108 = 2131362056;
    public static final int ID_7F0A018A = 2131362186;
    public static final int ID_7F0A026E = 2131362414;
    public static final int ID_7F0A0338 = 2131362616;
    public static final int ID_7F0A038E = 2131362702;
    public static final int ID_7F0A03DB = 2131362779;
    public static final int ID_7F0A006E = 2131361902;
    public static final int ID_7F0A010A = 2131362058;
    public static final int ID_7F0A018B = 2131362187;
    public static final int ID_7F0A0272 = 2131362418;
    public static final int ID_7F0A0339 = 2131362617;
    public static final int ID_7F0A0390 = 2131362704;
    public static final int ID_7F0A03EC = 2131362796;
    public static final int ID_7F0A0073 = 2131361907;
    public static final int ID_7F0A010D = 2131362061;
    public static final int ID_7F0A018D = 2131362189;
    public static final int ID_7F0A0273 = 2131362419;
    public static final int ID_7F0A0340 = 2131362624;
    public static final int ID_7F0A0391 = 2131362705;
    public static final int ID_7F0A03ED = 2131362797;
    public static final int ID_7F0A0075 = 2131361909;
    public static final int ID_7F0A010E = 2131362062;
    public static final int ID_7F0A0191 = 2131362193;
    public static final int ID_7F0A0275 = 2131362421;
    public static final int ID_7F0A0343 = 2131362627;
    public static final int ID_7F0A0392 = 2131362706;
    public static final int ID_7F0A03EE = 2131362798;
    public static final int ID_7F0A0076 = 2131361910;
    public static final int ID_7F0A010F = 2131362063;
    public static final int ID_7F0A01A0 = 2131362208;
    public static final int ID_7F0A0276 = 2131362422;
    public static final int ID_7F0A0344 = 2131362628;
    public static final int ID_7F0A0393 = 2131362707;
    public static final int ID_7F0A03EF = 2131362799;
    public static final int ID_7F0A0077 = 2131361911;
    public static final int ID_7F0A0110 = 2131362064;
    public static final int ID_7F0A01A2 = 2131362210;
    public static final int ID_7F0A0277 = 2131362423;
    public static final int ID_7F0A0345 = 2131362629;
    public static final int ID_7F0A0394 = 2131362708;
    public static final int ID_7F0A03F0 = 2131362800;
    public static final int ID_7F0A0078 = 2131361912;
    public static final int ID_7F0A0111 = 2131362065;
    public static final int ID_7F0A01A8 = 2131362216;
    public static final int ID_7F0A0279 = 2131362425;
    public static final int ID_7F0A0346 = 2131362630;
    public static final int ID_7F0A0395 = 2131362709;
    public static final int ID_7F0A03F1 = 2131362801;
    public static final int ID_7F0A0079 = 2131361913;
    public static final int ID_7F0A0113 = 2131362067;
    public static final int ID_7F0A01A9 = 2131362217;
    public static final int ID_7F0A027C = 2131362428;
    public static final int ID_7F0A0347 = 2131362631;
    public static final int ID_7F0A0396 = 2131362710;
    /**
     * 0x03F2 is 1010, giving 2131361792 + 1010 = 2131362802.
     */
    public static final int ID_7F0A03F2 = 2131362802;


}
