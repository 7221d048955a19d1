package app.resources;

/**
 * Android resource identifiers.
 */
public abstract class ResourceIds
{
	/**
	 * Each field is named "id_" followed by its own value, so a name and its number change
	 * together or not at all. Putting a different number under an existing name leaves the name
	 * claiming a value the field no longer holds. The fields are static but not final, so they are
	 * not constant expressions. Java will not take them as switch case labels or annotation
	 * values, and every read fetches the field at run time rather than a copy fixed at compile
	 * time. The class is abstract, so it cannot be created with new, and its fields are reached
	 * through the class name. Every initialiser is a plain literal and none reads another field,
	 * so the textual order of static initialisation has no effect on any value. Worked example for
	 * this field: 2131296356 is 0x7F090064. In Android's packed form 0xPPTTEEEE that is package
	 * byte 0x7F, type byte 0x09 and entry index 0x0064, which is 100.
	 */
	public static int id_2131296356 = 2131296356;
	/**
	 * Values rise within a run but not by a fixed step: this one is 89 above the field before it.
	 * A field's value therefore cannot be worked out from its position in the list.
	 */
	public static int id_2131296445 = 2131296445;
	/**
	 * Java rejects two fields with the same name, and each name mirrors its value. As long as that
	 * mirroring holds, no two fields here can share a value.
	 */
	public static int id_2131296517 = 2131296517;
	public static int id_2131296583 = 2131296583;
	public static int id_2131296640 = 2131296640;
	public static int id_2131296710 = 2131296710;
	public static int id_2131296775 = 2131296775;
	public static int id_2131296836 = 2131296836;
	public static int id_2131296896 = 2131296896;
	public static int id_2131296980 = 2131296980;
	public static int id_2131297054 = 2131297054;
	public static int id_2131297122 = 2131297122;
	public static int id_2131297183 = 2131297183;
	public static int id_2131297247 = 2131297247;
	public static int id_2131297318 = 2131297318;
	public static int id_2131297388 = 2131297388;
	public static int id_2131297454 = 2131297454;
	public static int id_2131297516 = 2131297516;
	public static int id_2131297579 = 2131297579;
	public static int id_2131297658 = 2131297658;
	public static int id_2131297724 = 2131297724;
	public static int id_2131297790 = 2131297790;
	public static int id_2131297856 = 2131297856;
	public static int id_2131297921 = 2131297921;
	public static int id_2131297974 = 2131297974;
	public static int id_2131298038 = 2131298038;
	public static int id_2131298109 = 2131298109;
	public static int id_2131298173 = 2131298173;
	public static int id_2131298253 = 2131298253;
	public static int id_2131298317 = 2131298317;
	public static int id_2131298402 = 2131298402;
	public static int id_2131298463 = 2131298463;
	public static int id_2131298523 = 2131298523;
	/**
	 * The first run closes at 2131298601, entry 0x0929 or 2345. The next field drops back to
	 * 2131296357, so the file is made of rising runs, not one sorted list.
	 */
	public static int id_2131298601 = 2131298601;
	/**
	 * The second run opens at 2131296357, entry 0x0065 or 101, one entry above where the first run
	 * opened. It climbs to 2131298602, one above the first run's last value.
	 */
	public static int id_2131296357 = 2131296357;
	public static int id_2131296447 = 2131296447;
	public static int id_2131296518 = 2131296518;
	public static int id_2131296584 = 2131296584;
	public static int id_2131296641 = 2131296641;
	public static int id_2131296711 = 2131296711;
	public static int id_2131296776 = 2131296776;
	public static int id_2131296837 = 2131296837;
	public static int id_2131296897 = 2131296897;
	public static int id_2131296981 = 2131296981;
	public static int id_2131297055 = 2131297055;
	public static int id_2131297123 = 2131297123;
	public static int id_2131297184 = 2131297184;
	public static int id_2131297248 = 2131297248;
	public static int id_2131297319 = 2131297319;
	public static int id_2131297389 = 2131297389;
	public static int id_2131297455 = 2131297455;
	public static int id_2131297517 = 2131297517;
	public static int id_2131297580 = 2131297580;
	public static int id_2131297659 = 2131297659;
	public static int id_2131297725 = 2131297725;
	public static int id_2131297792 = 2131297792;
	public static int id_2131297857 = 2131297857;
	public static int id_2131297922 = 2131297922;
	public static int id_2131297975 = 2131297975;
	public static int id_2131298039 = 2131298039;
	public static int id_2131298110 = 2131298110;
	public static int id_2131298174 = 2131298174;
	public static int id_2131298254 = 2131298254;
	public static int id_2131298318 = 2131298318;
	public static int id_2131298405 = 2131298405;
	public static int id_2131298464 = 2131298464;
	public static int id_2131298524 = 2131298524;
	public static int id_2131298602 = 2131298602;
	/**
	 * The run opens at 0x7F090066, entry 102, and ends at 2131298603, entry 2347. Both ends sit
	 * one above those of the run before.
	 */
	public static int id_2131296358 = 2131296358;
	public static int id_2131296448 = 2131296448;
	public static int id_2131296519 = 2131296519;
	public static int id_2131296585 = 2131296585;
	public static int id_2131296642 = 2131296642;
	public static int id_2131296712 = 2131296712;
	public static int id_2131296777 = 2131296777;
	public static int id_2131296838 = 2131296838;
	public static int id_2131296898 = 2131296898;
	public static int id_2131296982 = 2131296982;
	public static int id_2131297056 = 2131297056;
	public static int id_2131297124 = 2131297124;
	public static int id_2131297185 = 2131297185;
	public static int id_2131297249 = 2131297249;
	public static int id_2131297322 = 2131297322;
	public static int id_2131297390 = 2131297390;
	public static int id_2131297456 = 2131297456;
	public static int id_2131297518 = 2131297518;
	public static int id_2131297581 = 2131297581;
	public static int id_2131297661 = 2131297661;
	public static int id_2131297727 = 2131297727;
	public static int id_2131297793 = 2131297793;
	public static int id_2131297858 = 2131297858;
	public static int id_2131297923 = 2131297923;
	public static int id_2131297976 = 2131297976;
	public static int id_2131298040 = 2131298040;
	public static int id_2131298112 = 2131298112;
	public static int id_2131298175 = 2131298175;
	public static int id_2131298255 = 2131298255;
	public static int id_2131298323 = 2131298323;
	public static int id_2131298406 = 2131298406;
	public static int id_2131298465 = 2131298465;
	public static int id_2131298525 = 2131298525;
	public static int id_2131298603 = 2131298603;
	/**
	 * The run opens at 0x7F090067, entry 103, and rises to 2131298604, entry 0x092C or 2348.
	 */
	public static int id_2131296359 = 2131296359;
	public static int id_2131296451 = 2131296451;
	public static int id_2131296520 = 2131296520;
	public static int id_2131296586 = 2131296586;
	public static int id_2131296644 = 2131296644;
	public static int id_2131296713 = 2131296713;
	public static int id_2131296778 = 2131296778;
	public static int id_2131296839 = 2131296839;
	public static int id_2131296900 = 2131296900;
	public static int id_2131296983 = 2131296983;
	public static int id_2131297057 = 2131297057;
	public static int id_2131297125 = 2131297125;
	public static int id_2131297186 = 2131297186;
	public static int id_2131297250 = 2131297250;
	public static int id_2131297323 = 2131297323;
	public static int id_2131297391 = 2131297391;
	public static int id_2131297457 = 2131297457;
	public static int id_2131297519 = 2131297519;
	public static int id_2131297582 = 2131297582;
	public static int id_2131297662 = 2131297662;
	public static int id_2131297728 = 2131297728;
	public static int id_2131297794 = 2131297794;
	public static int id_2131297859 = 2131297859;
	public static int id_2131297924 = 2131297924;
	public static int id_2131297977 = 2131297977;
	public static int id_2131298041 = 2131298041;
	public static int id_2131298113 = 2131298113;
	public static int id_2131298176 = 2131298176;
	public static int id_2131298257 = 2131298257;
	public static int id_2131298327 = 2131298327;
	public static int id_2131298407 = 2131298407;
	public static int id_2131298466 = 2131298466;
	public static int id_2131298526 = 2131298526;
	public static int id_2131298604 = 2131298604;
	/**
	 * The run opens at 0x7F090068, entry 104, and rises to 2131298605, entry 0x092D or 2349.
	 */
	public static int id_2131296360 = 2131296360;
	public static int id_2131296452 = 2131296452;
	public static int id_2131296521 = 2131296521;
	public static int id_2131296587 = 2131296587;
	public static int id_2131296645 = 2131296645;
	public static int id_2131296714 = 2131296714;
	public static int id_2131296780 = 2131296780;
	public static int id_2131296840 = 2131296840;
	public static int id_2131296901 = 2131296901;
	public static int id_2131296984 = 2131296984;
	public static int id_2131297058 = 2131297058;
	public static int id_2131297126 = 2131297126;
	public static int id_2131297187 = 2131297187;
	public static int id_2131297251 = 2131297251;
	public static int id_2131297324 = 2131297324;
	public static int id_2131297392 = 2131297392;
	public static int id_2131297458 = 2131297458;
	public static int id_2131297520 = 2131297520;
	public static int id_2131297586 = 2131297586;
	public static int id_2131297663 = 2131297663;
	public static int id_2131297729 = 2131297729;
	public static int id_2131297795 = 2131297795;
	public static int id_2131297861 = 2131297861;
	public static int id_2131297925 = 2131297925;
	public static int id_2131297978 = 2131297978;
	public static int id_2131298042 = 2131298042;
	public static int id_2131298115 = 2131298115;
	public static int id_2131298180 = 2131298180;
	public static int id_2131298258 = 2131298258;
	public static int id_2131298331 = 2131298331;
	public static int id_2131298408 = 2131298408;
	public static int id_2131298469 = 2131298469;
	public static int id_2131298527 = 2131298527;
	public static int id_2131298605 = 2131298605;
	/**
	 * The opening entry jumps by two here, to 0x7F09006A or 106. The run ends at 2131298607, entry
	 * 2351, also two above the previous run's end.
	 */
	public static int id_2131296362 = 2131296362;
	public static int id_2131296453 = 2131296453;
	public static int id_2131296522 = 2131296522;
	public static int id_2131296588 = 2131296588;
	public static int id_2131296646 = 2131296646;
	public static int id_2131296715 = 2131296715;
	public static int id_2131296784 = 2131296784;
	public static int id_2131296841 = 2131296841;
	public static int id_2131296903 = 2131296903;
	public static int id_2131296985 = 2131296985;
	public static int id_2131297059 = 2131297059;
	public static int id_2131297130 = 2131297130;
	public static int id_2131297188 = 2131297188;
	public static int id_2131297252 = 2131297252;
	public static int id_2131297325 = 2131297325;
	public static int id_2131297393 = 2131297393;
	public static int id_2131297459 = 2131297459;
	public static int id_2131297522 = 2131297522;
	public static int id_2131297588 = 2131297588;
	public static int id_2131297664 = 2131297664;
	public static int id_2131297731 = 2131297731;
	public static int id_2131297796 = 2131297796;
	public static int id_2131297862 = 2131297862;
	public static int id_2131297926 = 2131297926;
	public static int id_2131297979 = 2131297979;
	public static int id_2131298043 = 2131298043;
	public static int id_2131298117 = 2131298117;
	public static int id_2131298181 = 2131298181;
	public static int id_2131298259 = 2131298259;
	public static int id_2131298335 = 2131298335;
	public static int id_2131298410 = 2131298410;
	public static int id_2131298470 = 2131298470;
	public static int id_2131298528 = 2131298528;
	public static int id_2131298607 = 2131298607;
	/**
	 * The run opens at 0x7F09006B, entry 107, and rises to 2131298609, entry 0x0931 or 2353.
	 */
	public static int id_2131296363 = 2131296363;
	public static int id_2131296455 = 2131296455;
	public static int id_2131296523 = 2131296523;
	public static int id_2131296589 = 2131296589;
	public static int id_2131296647 = 2131296647;
	public static int id_2131296719 = 2131296719;
	public static int id_2131296785 = 2131296785;
	public static int id_2131296842 = 2131296842;
	public static int id_2131296905 = 2131296905;
	public static int id_2131296986 = 2131296986;
	public static int id_2131297060 = 2131297060;
	public static int id_2131297131 = 2131297131;
	public static int id_2131297189 = 2131297189;
	public static int id_2131297255 = 2131297255;
	public static int id_2131297326 = 2131297326;
	public static int id_2131297394 = 2131297394;
	public static int id_2131297460 = 2131297460;
	public static int id_2131297523 = 2131297523;
	public static int id_2131297589 = 2131297589;
	public static int id_2131297665 = 2131297665;
	public static int id_2131297732 = 2131297732;
	public static int id_2131297797 = 2131297797;
	public static int id_2131297863 = 2131297863;
	public static int id_2131297927 = 2131297927;
	public static int id_2131297981 = 2131297981;
	public static int id_2131298044 = 2131298044;
	public static int id_2131298118 = 2131298118;
	public static int id_2131298182 = 2131298182;
	public static int id_2131298260 = 2131298260;
	public static int id_2131298336 = 2131298336;
	public static int id_2131298411 = 2131298411;
	public static int id_2131298471 = 2131298471;
	public static int id_2131298531 = 2131298531;
	public static int id_2131298609 = 2131298609;
	/**
	 * The run opens at 0x7F09006C, entry 108, and rises to 2131298610, entry 0x0932 or 2354.
	 */
	public static int id_2131296364 = 2131296364;
	public static int id_2131296456 = 2131296456;
	public static int id_2131296524 = 2131296524;
	public static int id_2131296590 = 2131296590;
	public static int id_2131296648 = 2131296648;
	public static int id_2131296720 = 2131296720;
	public static int id_2131296786 = 2131296786;
	public static int id_2131296843 = 2131296843;
	public static int id_2131296906 = 2131296906;
	public static int id_2131296987 = 2131296987;
	public static int id_2131297061 = 2131297061;
	public static int id_2131297132 = 2131297132;
	public static int id_2131297190 = 2131297190;
	public static int id_2131297257 = 2131297257;
	public static int id_2131297327 = 2131297327;
	public static int id_2131297395 = 2131297395;
	public static int id_2131297461 = 2131297461;
	public static int id_2131297524 = 2131297524;
	public static int id_2131297590 = 2131297590;
	public static int id_2131297666 = 2131297666;
	public static int id_2131297734 = 2131297734;
	public static int id_2131297798 = 2131297798;
	public static int id_2131297864 = 2131297864;
	public static int id_2131297928 = 2131297928;
	public static int id_2131297982 = 2131297982;
	public static int id_2131298045 = 2131298045;
	public static int id_2131298119 = 2131298119;
	public static int id_2131298183 = 2131298183;
	public static int id_2131298261 = 2131298261;
	public static int id_2131298337 = 2131298337;
	public static int id_2131298412 = 2131298412;
	public static int id_2131298472 = 2131298472;
	public static int id_2131298533 = 2131298533;
	public static int id_2131298610 = 2131298610;
	/**
	 * The run opens at 0x7F09006D, entry 109, and rises to 2131298611, entry 0x0933 or 2355.
	 */
	public static int id_2131296365 = 2131296365;
	public static int id_2131296457 = 2131296457;
	public static int id_2131296526 = 2131296526;
	public static int id_2131296591 = 2131296591;
	public static int id_2131296649 = 2131296649;
	public static int id_2131296721 = 2131296721;
	public static int id_2131296787 = 2131296787;
	public static int id_2131296844 = 2131296844;
	public static int id_2131296907 = 2131296907;
	public static int id_2131296988 = 2131296988;
	public static int id_2131297063 = 2131297063;
	public static int id_2131297133 = 2131297133;
	public static int id_2131297191 = 2131297191;
	public static int id_2131297259 = 2131297259;
	public static int id_2131297334 = 2131297334;
	public static int id_2131297396 = 2131297396;
	public static int id_2131297463 = 2131297463;
	public static int id_2131297525 = 2131297525;
	public static int id_2131297591 = 2131297591;
	public static int id_2131297667 = 2131297667;
	public static int id_2131297735 = 2131297735;
	public static int id_2131297799 = 2131297799;
	public static int id_2131297865 = 2131297865;
	public static int id_2131297929 = 2131297929;
	public static int id_2131297983 = 2131297983;
	public static int id_2131298050 = 2131298050;
	public static int id_2131298120 = 2131298120;
	public static int id_2131298184 = 2131298184;
	public static int id_2131298262 = 2131298262;
	public static int id_2131298338 = 2131298338;
	public static int id_2131298413 = 2131298413;
	public static int id_2131298474 = 2131298474;
	public static int id_2131298534 = 2131298534;
	public static int id_2131298611 = 2131298611;
	/**
	 * The run opens at 0x7F09006E, entry 110, and rises to 2131298612, entry 0x0934 or 2356.
	 */
	public static int id_2131296366 = 2131296366;
	public static int id_2131296458 = 2131296458;
	public static int id_2131296527 = 2131296527;
	public static int id_2131296592 = 2131296592;
	public static int id_2131296650 = 2131296650;
	public static int id_2131296722 = 2131296722;
	public static int id_2131296788 = 2131296788;
	public static int id_2131296845 = 2131296845;
	public static int id_2131296914 = 2131296914;
	public static int id_2131296989 = 2131296989;
	public static int id_2131297064 = 2131297064;
	public static int id_2131297134 = 2131297134;
	public static int id_2131297192 = 2131297192;
	public static int id_2131297260 = 2131297260;
	public static int id_2131297335 = 2131297335;
	public static int id_2131297397 = 2131297397;
	public static int id_2131297465 = 2131297465;
	public static int id_2131297526 = 2131297526;
	public static int id_2131297592 = 2131297592;
	public static int id_2131297668 = 2131297668;
	public static int id_2131297736 = 2131297736;
	public static int id_2131297800 = 2131297800;
	public static int id_2131297866 = 2131297866;
	public static int id_2131297930 = 2131297930;
	public static int id_2131297984 = 2131297984;
	public static int id_2131298051 = 2131298051;
	public static int id_2131298121 = 2131298121;
	public static int id_2131298185 = 2131298185;
	public static int id_2131298263 = 2131298263;
	public static int id_2131298339 = 2131298339;
	public static int id_2131298414 = 2131298414;
	public static int id_2131298476 = 2131298476;
	public static int id_2131298536 = 2131298536;
	public static int id_2131298612 = 2131298612;
	/**
	 * The run opens at 0x7F09006F, entry 111, and rises to 2131298613, entry 0x0935 or 2357.
	 */
	public static int id_2131296367 = 2131296367;
	public static int id_2131296460 = 2131296460;
	public static int id_2131296528 = 2131296528;
	public static int id_2131296593 = 2131296593;
	public static int id_2131296651 = 2131296651;
	public static int id_2131296725 = 2131296725;
	public static int id_2131296789 = 2131296789;
	public static int id_2131296846 = 2131296846;
	public static int id_2131296915 = 2131296915;
	public static int id_2131296990 = 2131296990;
	public static int id_2131297065 = 2131297065;
	public static int id_2131297135 = 2131297135;
	public static int id_2131297193 = 2131297193;
	public static int id_2131297261 = 2131297261;
	public static int id_2131297336 = 2131297336;
	public static int id_2131297398 = 2131297398;
	public static int id_2131297466 = 2131297466;
	public static int id_2131297527 = 2131297527;
	public static int id_2131297593 = 2131297593;
	public static int id_2131297669 = 2131297669;
	public static int id_2131297737 = 2131297737;
	public static int id_2131297801 = 2131297801;
	public static int id_2131297870 = 2131297870;
	public static int id_2131297931 = 2131297931;
	public static int id_2131297985 = 2131297985;
	public static int id_2131298052 = 2131298052;
	public static int id_2131298122 = 2131298122;
	public static int id_2131298186 = 2131298186;
	public static int id_2131298264 = 2131298264;
	public static int id_2131298340 = 2131298340;
	public static int id_2131298415 = 2131298415;
	public static int id_2131298477 = 2131298477;
	public static int id_2131298541 = 2131298541;
	public static int id_2131298613 = 2131298613;
	/**
	 * The run opens at 0x7F090070, entry 112, and rises to 2131298614, entry 0x0936 or 2358.
	 */
	public static int id_2131296368 = 2131296368;
	public static int id_2131296461 = 2131296461;
	public static int id_2131296529 = 2131296529;
	public static int id_2131296594 = 2131296594;
	public static int id_2131296652 = 2131296652;
	public static int id_2131296727 = 2131296727;
	public static int id_2131296790 = 2131296790;
	public static int id_2131296847 = 2131296847;
	public static int id_2131296916 = 2131296916;
	public static int id_2131296994 = 2131296994;
	public static int id_2131297066 = 2131297066;
	public static int id_2131297136 = 2131297136;
	public static int id_2131297194 = 2131297194;
	public static int id_2131297262 = 2131297262;
	public static int id_2131297337 = 2131297337;
	public static int id_2131297399 = 2131297399;
	public static int id_2131297467 = 2131297467;
	public static int id_2131297528 = 2131297528;
	public static int id_2131297597 = 2131297597;
	public static int id_2131297671 = 2131297671;
	public static int id_2131297738 = 2131297738;
	public static int id_2131297802 = 2131297802;
	public static int id_2131297872 = 2131297872;
	public static int id_2131297932 = 2131297932;
	public static int id_2131297986 = 2131297986;
	public static int id_2131298055 = 2131298055;
	public static int id_2131298123 = 2131298123;
	public static int id_2131298187 = 2131298187;
	public static int id_2131298265 = 2131298265;
	public static int id_2131298343 = 2131298343;
	public static int id_2131298417 = 2131298417;
	public static int id_2131298478 = 2131298478;
	public static int id_2131298542 = 2131298542;
	public static int id_2131298614 = 2131298614;
	/**
	 * The run opens at 0x7F090071, entry 113, and rises to 2131298615, entry 0x0937 or 2359.
	 */
	public static int id_2131296369 = 2131296369;
	public static int id_2131296462 = 2131296462;
	public static int id_2131296530 = 2131296530;
	public static int id_2131296595 = 2131296595;
	public static int id_2131296654 = 2131296654;
	public static int id_2131296728 = 2131296728;
	public static int id_2131296791 = 2131296791;
	public static int id_2131296848 = 2131296848;
	public static int id_2131296917 = 2131296917;
	public static int id_2131296996 = 2131296996;
	public static int id_2131297068 = 2131297068;
	public static int id_2131297137 = 2131297137;
	public static int id_2131297195 = 2131297195;
	public static int id_2131297263 = 2131297263;
	public static int id_2131297338 = 2131297338;
	public static int id_2131297400 = 2131297400;
	public static int id_2131297468 = 2131297468;
	public static int id_2131297529 = 2131297529;
	public static int id_2131297598 = 2131297598;
	public static int id_2131297672 = 2131297672;
	public static int id_2131297739 = 2131297739;
	public static int id_2131297803 = 2131297803;
	public static int id_2131297875 = 2131297875;
	public static int id_2131297933 = 2131297933;
	public static int id_2131297987 = 2131297987;
	public static int id_2131298063 = 2131298063;
	public static int id_2131298124 = 2131298124;
	public static int id_2131298188 = 2131298188;
	public static int id_2131298266 = 2131298266;
	public static int id_2131298344 = 2131298344;
	public static int id_2131298419 = 2131298419;
	public static int id_2131298479 = 2131298479;
	public static int id_2131298543 = 2131298543;
	public static int id_2131298615 = 2131298615;
	/**
	 * The opening entry jumps by three, to 0x7F090074 or 116. The run still ends only one above
	 * the last, at 2131298616, entry 2360.
	 */
	public static int id_2131296372 = 2131296372;
	public static int id_2131296463 = 2131296463;
	public static int id_2131296532 = 2131296532;
	public static int id_2131296596 = 2131296596;
	public static int id_2131296655 = 2131296655;
	public static int id_2131296729 = 2131296729;
	public static int id_2131296792 = 2131296792;
	public static int id_2131296849 = 2131296849;
	public static int id_2131296918 = 2131296918;
	public static int id_2131296997 = 2131296997;
	public static int id_2131297072 = 2131297072;
	public static int id_2131297138 = 2131297138;
	public static int id_2131297196 = 2131297196;
	public static int id_2131297264 = 2131297264;
	public static int id_2131297339 = 2131297339;
	public static int id_2131297401 = 2131297401;
	public static int id_2131297469 = 2131297469;
	public static int id_2131297530 = 2131297530;
	public static int id_2131297599 = 2131297599;
	public static int id_2131297673 = 2131297673;
	public static int id_2131297740 = 2131297740;
	public static int id_2131297804 = 2131297804;
	public static int id_2131297878 = 2131297878;
	public static int id_2131297934 = 2131297934;
	public static int id_2131297988 = 2131297988;
	public static int id_2131298065 = 2131298065;
	public static int id_2131298125 = 2131298125;
	public static int id_2131298189 = 2131298189;
	public static int id_2131298268 = 2131298268;
	public static int id_2131298345 = 2131298345;
	public static int id_2131298420 = 2131298420;
	public static int id_2131298480 = 2131298480;
	public static int id_2131298544 = 2131298544;
	public static int id_2131298616 = 2131298616;
	/**
	 * The run opens at 0x7F090075, entry 117, and rises to 2131298617, entry 0x0939 or 2361.
	 */
	public static int id_2131296373 = 2131296373;
	public static int id_2131296464 = 2131296464;
	public static int id_2131296533 = 2131296533;
	public static int id_2131296597 = 2131296597;
	public static int id_2131296656 = 2131296656;
	public static int id_2131296730 = 2131296730;
	public static int id_2131296793 = 2131296793;
	public static int id_2131296850 = 2131296850;
	public static int id_2131296919 = 2131296919;
	public static int id_2131296998 = 2131296998;
	public static int id_2131297073 = 2131297073;
	public static int id_2131297139 = 2131297139;
	public static int id_2131297197 = 2131297197;
	public static int id_2131297267 = 2131297267;
	public static int id_2131297340 = 2131297340;
	public static int id_2131297402 = 2131297402;
	public static int id_2131297470 = 2131297470;
	public static int id_2131297531 = 2131297531;
	public static int id_2131297601 = 2131297601;
	public static int id_2131297674 = 2131297674;
	public static int id_2131297741 = 2131297741;
	public static int id_2131297805 = 2131297805;
	public static int id_2131297879 = 2131297879;
	public static int id_2131297935 = 2131297935;
	public static int id_2131297989 = 2131297989;
	public static int id_2131298066 = 2131298066;
	public static int id_2131298131 = 2131298131;
	public static int id_2131298190 = 2131298190;
	public static int id_2131298269 = 2131298269;
	public static int id_2131298347 = 2131298347;
	public static int id_2131298421 = 2131298421;
	public static int id_2131298481 = 2131298481;
	public static int id_2131298545 = 2131298545;
	public static int id_2131298617 = 2131298617;
	/**
	 * The run opens at 0x7F090076, entry 118, and rises to 2131298618, entry 0x093A or 2362.
	 */
	public static int id_2131296374 = 2131296374;
	public static int id_2131296465 = 2131296465;
	public static int id_2131296534 = 2131296534;
	public static int id_2131296598 = 2131296598;
	public static int id_2131296657 = 2131296657;
	public static int id_2131296734 = 2131296734;
	public static int id_2131296794 = 2131296794;
	public static int id_2131296851 = 2131296851;
	public static int id_2131296921 = 2131296921;
	public static int id_2131296999 = 2131296999;
	public static int id_2131297074 = 2131297074;
	public static int id_2131297140 = 2131297140;
	public static int id_2131297198 = 2131297198;
	public static int id_2131297269 = 2131297269;
	public static int id_2131297342 = 2131297342;
	public static int id_2131297403 = 2131297403;
	public static int id_2131297472 = 2131297472;
	public static int id_2131297532 = 2131297532;
	public static int id_2131297602 = 2131297602;
	public static int id_2131297675 = 2131297675;
	public static int id_2131297743 = 2131297743;
	public static int id_2131297806 = 2131297806;
	public static int id_2131297880 = 2131297880;
	public static int id_2131297936 = 2131297936;
	public static int id_2131297990 = 2131297990;
	public static int id_2131298067 = 2131298067;
	public static int id_2131298133 = 2131298133;
	public static int id_2131298191 = 2131298191;
	public static int id_2131298270 = 2131298270;
	public static int id_2131298348 = 2131298348;
	public static int id_2131298422 = 2131298422;
	public static int id_2131298482 = 2131298482;
	public static int id_2131298546 = 2131298546;
	public static int id_2131298618 = 2131298618;
	/**
	 * The run opens at 0x7F090077, entry 119, and rises to 2131298619, entry 0x093B or 2363.
	 */
	public static int id_2131296375 = 2131296375;
	public static int id_2131296466 = 2131296466;
	public static int id_2131296535 = 2131296535;
	public static int id_2131296600 = 2131296600;
	public static int id_2131296658 = 2131296658;
	public static int id_2131296735 = 2131296735;
	public static int id_2131296795 = 2131296795;
	public static int id_2131296852 = 2131296852;
	public static int id_2131296922 = 2131296922;
	public static int id_2131297000 = 2131297000;
	public static int id_2131297075 = 2131297075;
	public static int id_2131297141 = 2131297141;
	public static int id_2131297199 = 2131297199;
	public static int id_2131297270 = 2131297270;
	public static int id_2131297343 = 2131297343;
	public static int id_2131297404 = 2131297404;
	public static int id_2131297473 = 2131297473;
	public static int id_2131297533 = 2131297533;
	public static int id_2131297603 = 2131297603;
	public static int id_2131297678 = 2131297678;
	public static int id_2131297744 = 2131297744;
	public static int id_2131297807 = 2131297807;
	public static int id_2131297881 = 2131297881;
	public static int id_2131297937 = 2131297937;
	public static int id_2131297991 = 2131297991;
	public static int id_2131298068 = 2131298068;
	public static int id_2131298135 = 2131298135;
	public static int id_2131298192 = 2131298192;
	public static int id_2131298271 = 2131298271;
	public static int id_2131298349 = 2131298349;
	public static int id_2131298423 = 2131298423;
	public static int id_2131298483 = 2131298483;
	public static int id_2131298551 = 2131298551;
	public static int id_2131298619 = 2131298619;
	/**
	 * The run opens at 0x7F090078, entry 120, and rises to 2131298620, entry 0x093C or 2364.
	 */
	public static int id_2131296376 = 2131296376;
	public static int id_2131296467 = 2131296467;
	public static int id_2131296536 = 2131296536;
	public static int id_2131296601 = 2131296601;
	public static int id_2131296659 = 2131296659;
	public static int id_2131296736 = 2131296736;
	public static int id_2131296796 = 2131296796;
	public static int id_2131296853 = 2131296853;
	public static int id_2131296923 = 2131296923;
	public static int id_2131297001 = 2131297001;
	public static int id_2131297076 = 2131297076;
	public static int id_2131297142 = 2131297142;
	public static int id_2131297200 = 2131297200;
	public static int id_2131297271 = 2131297271;
	public static int id_2131297344 = 2131297344;
	public static int id_2131297405 = 2131297405;
	public static int id_2131297475 = 2131297475;
	public static int id_2131297534 = 2131297534;
	public static int id_2131297604 = 2131297604;
	public static int id_2131297679 = 2131297679;
	public static int id_2131297745 = 2131297745;
	public static int id_2131297808 = 2131297808;
	public static int id_2131297882 = 2131297882;
	public static int id_2131297938 = 2131297938;
	public static int id_2131297992 = 2131297992;
	public static int id_2131298069 = 2131298069;
	public static int id_2131298136 = 2131298136;
	public static int id_2131298193 = 2131298193;
	public static int id_2131298272 = 2131298272;
	public static int id_2131298353 = 2131298353;
	public static int id_2131298424 = 2131298424;
	public static int id_2131298484 = 2131298484;
	public static int id_2131298553 = 2131298553;
	public static int id_2131298620 = 2131298620;
	/**
	 * The run opens at 0x7F090079, entry 121, and rises to 2131298621, entry 0x093D or 2365.
	 */
	public static int id_2131296377 = 2131296377;
	public static int id_2131296468 = 2131296468;
	public static int id_2131296537 = 2131296537;
	public static int id_2131296602 = 2131296602;
	public static int id_2131296661 = 2131296661;
	public static int id_2131296737 = 2131296737;
	public static int id_2131296797 = 2131296797;
	public static int id_2131296854 = 2131296854;
	public static int id_2131296924 = 2131296924;
	public static int id_2131297005 = 2131297005;
	public static int id_2131297077 = 2131297077;
	public static int id_2131297145 = 2131297145;
	public static int id_2131297203 = 2131297203;
	public static int id_2131297273 = 2131297273;
	public static int id_2131297345 = 2131297345;
	public static int id_2131297407 = 2131297407;
	public static int id_2131297476 = 2131297476;
	public static int id_2131297535 = 2131297535;
	public static int id_2131297609 = 2131297609;
	public static int id_2131297680 = 2131297680;
	public static int id_2131297746 = 2131297746;
	public static int id_2131297809 = 2131297809;
	public static int id_2131297883 = 2131297883;
	public static int id_2131297939 = 2131297939;
	public static int id_2131297993 = 2131297993;
	public static int id_2131298070 = 2131298070;
	public static int id_2131298137 = 2131298137;
	public static int id_2131298194 = 2131298194;
	public static int id_2131298273 = 2131298273;
	public static int id_2131298354 = 2131298354;
	public static int id_2131298425 = 2131298425;
	public static int id_2131298485 = 2131298485;
	public static int id_2131298558 = 2131298558;
	public static int id_2131298621 = 2131298621;
	/**
	 * The run opens at 0x7F09007A, entry 122, and rises to 2131298622, entry 0x093E or 2366.
	 */
	public static int id_2131296378 = 2131296378;
	public static int id_2131296470 = 2131296470;
	public static int id_2131296538 = 2131296538;
	public static int id_2131296603 = 2131296603;
	public static int id_2131296663 = 2131296663;
	public static int id_2131296738 = 2131296738;
	public static int id_2131296798 = 2131296798;
	public static int id_2131296855 = 2131296855;
	public static int id_2131296925 = 2131296925;
	public static int id_2131297006 = 2131297006;
	public static int id_2131297079 = 2131297079;
	public static int id_2131297146 = 2131297146;
	public static int id_2131297206 = 2131297206;
	public static int id_2131297274 = 2131297274;
	public static int id_2131297346 = 2131297346;
	public static int id_2131297408 = 2131297408;
	public static int id_2131297477 = 2131297477;
	public static int id_2131297536 = 2131297536;
	public static int id_2131297610 = 2131297610;
	public static int id_2131297684 = 2131297684;
	public static int id_2131297747 = 2131297747;
	public static int id_2131297810 = 2131297810;
	public static int id_2131297884 = 2131297884;
	public static int id_2131297940 = 2131297940;
	public static int id_2131297994 = 2131297994;
	public static int id_2131298071 = 2131298071;
	public static int id_2131298138 = 2131298138;
	public static int id_2131298195 = 2131298195;
	public static int id_2131298274 = 2131298274;
	public static int id_2131298357 = 2131298357;
	public static int id_2131298427 = 2131298427;
	public static int id_2131298486 = 2131298486;
	public static int id_2131298562 = 2131298562;
	public static int id_2131298622 = 2131298622;
	/**
	 * The run opens at 0x7F09007B, entry 123, and rises to 2131298623, entry 0x093F or 2367.
	 */
	public static int id_2131296379 = 2131296379;
	public static int id_2131296471 = 2131296471;
	public static int id_2131296539 = 2131296539;
	public static int id_2131296604 = 2131296604;
	public static int id_2131296674 = 2131296674;
	public static int id_2131296739 = 2131296739;
	public static int id_2131296799 = 2131296799;
	public static int id_2131296857 = 2131296857;
	public static int id_2131296926 = 2131296926;
	public static int id_2131297007 = 2131297007;
	public static int id_2131297080 = 2131297080;
	public static int id_2131297147 = 2131297147;
	public static int id_2131297207 = 2131297207;
	public static int id_2131297276 = 2131297276;
	public static int id_2131297347 = 2131297347;
	public static int id_2131297409 = 2131297409;
	public static int id_2131297478 = 2131297478;
	public static int id_2131297537 = 2131297537;
	public static int id_2131297612 = 2131297612;
	public static int id_2131297685 = 2131297685;
	public static int id_2131297748 = 2131297748;
	public static int id_2131297811 = 2131297811;
	public static int id_2131297885 = 2131297885;
	public static int id_2131297941 = 2131297941;
	public static int id_2131297995 = 2131297995;
	public static int id_2131298072 = 2131298072;
	public static int id_2131298139 = 2131298139;
	public static int id_2131298196 = 2131298196;
	public static int id_2131298275 = 2131298275;
	public static int id_2131298358 = 2131298358;
	public static int id_2131298430 = 2131298430;
	public static int id_2131298487 = 2131298487;
	public static int id_2131298563 = 2131298563;
	public static int id_2131298623 = 2131298623;
	/**
	 * The run opens at 0x7F09007C, entry 124, and rises to 2131298624, entry 0x0940 or 2368.
	 */
	public static int id_2131296380 = 2131296380;
	public static int id_2131296472 = 2131296472;
	public static int id_2131296540 = 2131296540;
	public static int id_2131296605 = 2131296605;
	public static int id_2131296675 = 2131296675;
	public static int id_2131296741 = 2131296741;
	public static int id_2131296801 = 2131296801;
	public static int id_2131296858 = 2131296858;
	public static int id_2131296927 = 2131296927;
	public static int id_2131297008 = 2131297008;
	public static int id_2131297081 = 2131297081;
	public static int id_2131297148 = 2131297148;
	public static int id_2131297209 = 2131297209;
	public static int id_2131297277 = 2131297277;
	public static int id_2131297348 = 2131297348;
	public static int id_2131297410 = 2131297410;
	public static int id_2131297479 = 2131297479;
	public static int id_2131297542 = 2131297542;
	public static int id_2131297613 = 2131297613;
	public static int id_2131297686 = 2131297686;
	public static int id_2131297749 = 2131297749;
	public static int id_2131297812 = 2131297812;
	public static int id_2131297886 = 2131297886;
	public static int id_2131297942 = 2131297942;
	public static int id_2131297996 = 2131297996;
	public static int id_2131298073 = 2131298073;
	public static int id_2131298140 = 2131298140;
	public static int id_2131298197 = 2131298197;
	public static int id_2131298276 = 2131298276;
	public static int id_2131298359 = 2131298359;
	public static int id_2131298432 = 2131298432;
	public static int id_2131298488 = 2131298488;
	public static int id_2131298564 = 2131298564;
	public static int id_2131298624 = 2131298624;
	/**
	 * The run opens at 0x7F09007D, entry 125, and rises to 2131298625, entry 0x0941 or 2369.
	 */
	public static int id_2131296381 = 2131296381;
	public static int id_2131296473 = 2131296473;
	public static int id_2131296541 = 2131296541;
	public static int id_2131296606 = 2131296606;
	public static int id_2131296676 = 2131296676;
	public static int id_2131296742 = 2131296742;
	public static int id_2131296802 = 2131296802;
	public static int id_2131296859 = 2131296859;
	public static int id_2131296928 = 2131296928;
	public static int id_2131297009 = 2131297009;
	public static int id_2131297083 = 2131297083;
	public static int id_2131297149 = 2131297149;
	public static int id_2131297210 = 2131297210;
	public static int id_2131297279 = 2131297279;
	public static int id_2131297350 = 2131297350;
	public static int id_2131297411 = 2131297411;
	public static int id_2131297480 = 2131297480;
	public static int id_2131297544 = 2131297544;
	public static int id_2131297614 = 2131297614;
	public static int id_2131297687 = 2131297687;
	public static int id_2131297750 = 2131297750;
	public static int id_2131297813 = 2131297813;
	public static int id_2131297887 = 2131297887;
	public static int id_2131297944 = 2131297944;
	public static int id_2131297997 = 2131297997;
	public static int id_2131298074 = 2131298074;
	public static int id_2131298141 = 2131298141;
	public static int id_2131298198 = 2131298198;
	public static int id_2131298277 = 2131298277;
	public static int id_2131298360 = 2131298360;
	public static int id_2131298433 = 2131298433;
	public static int id_2131298489 = 2131298489;
	public static int id_2131298565 = 2131298565;
	public static int id_2131298625 = 2131298625;
	/**
	 * The run opens at 0x7F09007E, entry 126, and rises to 2131298626, entry 0x0942 or 2370.
	 */
	public static int id_2131296382 = 2131296382;
	public static int id_2131296474 = 2131296474;
	public static int id_2131296542 = 2131296542;
	public static int id_2131296607 = 2131296607;
	public static int id_2131296677 = 2131296677;
	public static int id_2131296743 = 2131296743;
	public static int id_2131296803 = 2131296803;
	public static int id_2131296860 = 2131296860;
	public static int id_2131296929 = 2131296929;
	public static int id_2131297010 = 2131297010;
	public static int id_2131297085 = 2131297085;
	public static int id_2131297150 = 2131297150;
	public static int id_2131297211 = 2131297211;
	public static int id_2131297281 = 2131297281;
	public static int id_2131297351 = 2131297351;
	public static int id_2131297414 = 2131297414;
	public static int id_2131297481 = 2131297481;
	public static int id_2131297545 = 2131297545;
	public static int id_2131297615 = 2131297615;
	public static int id_2131297688 = 2131297688;
	public static int id_2131297751 = 2131297751;
	public static int id_2131297815 = 2131297815;
	public static int id_2131297888 = 2131297888;
	public static int id_2131297945 = 2131297945;
	public static int id_2131298000 = 2131298000;
	public static int id_2131298076 = 2131298076;
	public static int id_2131298142 = 2131298142;
	public static int id_2131298199 = 2131298199;
	public static int id_2131298278 = 2131298278;
	public static int id_2131298362 = 2131298362;
	public static int id_2131298434 = 2131298434;
	public static int id_2131298490 = 2131298490;
	public static int id_2131298566 = 2131298566;
	public static int id_2131298626 = 2131298626;
	/**
	 * The run opens at 0x7F09007F, entry 127, and rises to 2131298627, entry 0x0943 or 2371.
	 */
	public static int id_2131296383 = 2131296383;
	public static int id_2131296476 = 2131296476;
	public static int id_2131296543 = 2131296543;
	public static int id_2131296608 = 2131296608;
	public static int id_2131296678 = 2131296678;
	public static int id_2131296745 = 2131296745;
	public static int id_2131296804 = 2131296804;
	public static int id_2131296861 = 2131296861;
	public static int id_2131296930 = 2131296930;
	public static int id_2131297011 = 2131297011;
	public static int id_2131297086 = 2131297086;
	public static int id_2131297151 = 2131297151;
	public static int id_2131297212 = 2131297212;
	public static int id_2131297282 = 2131297282;
	public static int id_2131297352 = 2131297352;
	public static int id_2131297415 = 2131297415;
	public static int id_2131297482 = 2131297482;
	public static int id_2131297546 = 2131297546;
	public static int id_2131297616 = 2131297616;
	public static int id_2131297689 = 2131297689;
	public static int id_2131297754 = 2131297754;
	public static int id_2131297816 = 2131297816;
	public static int id_2131297889 = 2131297889;
	public static int id_2131297946 = 2131297946;
	public static int id_2131298001 = 2131298001;
	public static int id_2131298077 = 2131298077;
	public static int id_2131298143 = 2131298143;
	public static int id_2131298200 = 2131298200;
	public static int id_2131298279 = 2131298279;
	public static int id_2131298363 = 2131298363;
	public static int id_2131298435 = 2131298435;
	public static int id_2131298491 = 2131298491;
	public static int id_2131298567 = 2131298567;
	public static int id_2131298627 = 2131298627;
	/**
	 * The run opens at 0x7F090080, entry 128, the highest opening value in the file. It rises to
	 * 2131298628, entry 0x0944 or 2372. Each run up to here holds 34 fields.
	 */
	public static int id_2131296384 = 2131296384;
	public static int id_2131296477 = 2131296477;
	public static int id_2131296544 = 2131296544;
	public static int id_2131296609 = 2131296609;
	public static int id_2131296679 = 2131296679;
	public static int id_2131296746 = 2131296746;
	public static int id_2131296806 = 2131296806;
	public static int id_2131296862 = 2131296862;
	public static int id_2131296931 = 2131296931;
	public static int id_2131297012 = 2131297012;
	public static int id_2131297087 = 2131297087;
	public static int id_2131297153 = 2131297153;
	public static int id_2131297220 = 2131297220;
	public static int id_2131297283 = 2131297283;
	public static int id_2131297353 = 2131297353;
	public static int id_2131297416 = 2131297416;
	public static int id_2131297483 = 2131297483;
	public static int id_2131297547 = 2131297547;
	public static int id_2131297620 = 2131297620;
	public static int id_2131297690 = 2131297690;
	public static int id_2131297757 = 2131297757;
	public static int id_2131297817 = 2131297817;
	public static int id_2131297891 = 2131297891;
	public static int id_2131297947 = 2131297947;
	public static int id_2131298002 = 2131298002;
	public static int id_2131298078 = 2131298078;
	public static int id_2131298144 = 2131298144;
	public static int id_2131298201 = 2131298201;
	public static int id_2131298280 = 2131298280;
	public static int id_2131298364 = 2131298364;
	public static int id_2131298436 = 2131298436;
	public static int id_2131298493 = 2131298493;
	public static int id_2131298568 = 2131298568;
	public static int id_2131298628 = 2131298628;
	/**
	 * At 2131296259, or 0x7F090003 with entry index 3, this is the smallest value in the class. It
	 * sits below the very first field's 2131296356, which is where declaration order and numeric
	 * order part most plainly. Any lookup that walks the fields expecting ascending values would
	 * stop in the wrong place here.
	 */
	public static int id_2131296259 = 2131296259;
	public static int id_2131296386 = 2131296386;
	public static int id_2131296479 = 2131296479;
	public static int id_2131296545 = 2131296545;
	public static int id_2131296610 = 2131296610;
	public static int id_2131296681 = 2131296681;
	public static int id_2131296747 = 2131296747;
	public static int id_2131296807 = 2131296807;
	public static int id_2131296863 = 2131296863;
	public static int id_2131296932 = 2131296932;
	public static int id_2131297015 = 2131297015;
	public static int id_2131297089 = 2131297089;
	public static int id_2131297154 = 2131297154;
	public static int id_2131297221 = 2131297221;
	public static int id_2131297284 = 2131297284;
	public static int id_2131297355 = 2131297355;
	public static int id_2131297418 = 2131297418;
	public static int id_2131297485 = 2131297485;
	public static int id_2131297548 = 2131297548;
	public static int id_2131297621 = 2131297621;
	public static int id_2131297691 = 2131297691;
	public static int id_2131297760 = 2131297760;
	public static int id_2131297818 = 2131297818;
	public static int id_2131297892 = 2131297892;
	public static int id_2131297948 = 2131297948;
	public static int id_2131298003 = 2131298003;
	public static int id_2131298079 = 2131298079;
	public static int id_2131298145 = 2131298145;
	public static int id_2131298202 = 2131298202;
	public static int id_2131298281 = 2131298281;
	public static int id_2131298366 = 2131298366;
	public static int id_2131298437 = 2131298437;
	public static int id_2131298494 = 2131298494;
	public static int id_2131298570 = 2131298570;
	public static int id_2131298629 = 2131298629;
	/**
	 * The run opens at 0x7F090005, entry 5, and rises to 2131298630, entry 0x0946 or 2374. Like
	 * the run above it, it holds 35 fields.
	 */
	public static int id_2131296261 = 2131296261;
	public static int id_2131296387 = 2131296387;
	public static int id_2131296480 = 2131296480;
	public static int id_2131296546 = 2131296546;
	public static int id_2131296611 = 2131296611;
	public static int id_2131296683 = 2131296683;
	public static int id_2131296748 = 2131296748;
	public static int id_2131296808 = 2131296808;
	public static int id_2131296864 = 2131296864;
	public static int id_2131296941 = 2131296941;
	public static int id_2131297016 = 2131297016;
	public static int id_2131297090 = 2131297090;
	public static int id_2131297155 = 2131297155;
	public static int id_2131297222 = 2131297222;
	public static int id_2131297286 = 2131297286;
	public static int id_2131297356 = 2131297356;
	public static int id_2131297419 = 2131297419;
	public static int id_2131297486 = 2131297486;
	public static int id_2131297549 = 2131297549;
	public static int id_2131297622 = 2131297622;
	public static int id_2131297693 = 2131297693;
	public static int id_2131297761 = 2131297761;
	public static int id_2131297820 = 2131297820;
	public static int id_2131297893 = 2131297893;
	public static int id_2131297949 = 2131297949;
	public static int id_2131298004 = 2131298004;
	public static int id_2131298080 = 2131298080;
	public static int id_2131298146 = 2131298146;
	public static int id_2131298203 = 2131298203;
	public static int id_2131298283 = 2131298283;
	public static int id_2131298367 = 2131298367;
	public static int id_2131298438 = 2131298438;
	public static int id_2131298496 = 2131298496;
	public static int id_2131298571 = 2131298571;
	public static int id_2131298630 = 2131298630;
	/**
	 * The run opens at 0x7F090007, entry 7, and rises to 2131298631, entry 0x0947 or 2375.
	 */
	public static int id_2131296263 = 2131296263;
	public static int id_2131296393 = 2131296393;
	public static int id_2131296483 = 2131296483;
	public static int id_2131296547 = 2131296547;
	public static int id_2131296612 = 2131296612;
	public static int id_2131296684 = 2131296684;
	public static int id_2131296749 = 2131296749;
	public static int id_2131296809 = 2131296809;
	public static int id_2131296865 = 2131296865;
	public static int id_2131296942 = 2131296942;
	public static int id_2131297017 = 2131297017;
	public static int id_2131297092 = 2131297092;
	public static int id_2131297156 = 2131297156;
	public static int id_2131297223 = 2131297223;
	public static int id_2131297287 = 2131297287;
	public static int id_2131297357 = 2131297357;
	public static int id_2131297420 = 2131297420;
	public static int id_2131297487 = 2131297487;
	public static int id_2131297550 = 2131297550;
	public static int id_2131297623 = 2131297623;
	public static int id_2131297694 = 2131297694;
	public static int id_2131297762 = 2131297762;
	public static int id_2131297821 = 2131297821;
	public static int id_2131297894 = 2131297894;
	public static int id_2131297950 = 2131297950;
	public static int id_2131298007 = 2131298007;
	public static int id_2131298081 = 2131298081;
	public static int id_2131298147 = 2131298147;
	public static int id_2131298204 = 2131298204;
	public static int id_2131298284 = 2131298284;
	public static int id_2131298368 = 2131298368;
	public static int id_2131298439 = 2131298439;
	public static int id_2131298497 = 2131298497;
	public static int id_2131298573 = 2131298573;
	public static int id_2131298631 = 2131298631;
	/**
	 * The opening entry jumps to 0x7F09000D, or 13. The run ends at 2131298634, entry 0x094A or
	 * 2378, three above the previous end.
	 */
	public static int id_2131296269 = 2131296269;
	public static int id_2131296395 = 2131296395;
	public static int id_2131296485 = 2131296485;
	public static int id_2131296548 = 2131296548;
	public static int id_2131296613 = 2131296613;
	public static int id_2131296685 = 2131296685;
	public static int id_2131296750 = 2131296750;
	public static int id_2131296810 = 2131296810;
	public static int id_2131296866 = 2131296866;
	public static int id_2131296943 = 2131296943;
	public static int id_2131297019 = 2131297019;
	public static int id_2131297093 = 2131297093;
	public static int id_2131297157 = 2131297157;
	public static int id_2131297224 = 2131297224;
	public static int id_2131297288 = 2131297288;
	public static int id_2131297358 = 2131297358;
	public static int id_2131297421 = 2131297421;
	public static int id_2131297488 = 2131297488;
	public static int id_2131297551 = 2131297551;
	public static int id_2131297624 = 2131297624;
	public static int id_2131297696 = 2131297696;
	public static int id_2131297763 = 2131297763;
	public static int id_2131297822 = 2131297822;
	public static int id_2131297896 = 2131297896;
	public static int id_2131297951 = 2131297951;
	public static int id_2131298008 = 2131298008;
	public static int id_2131298082 = 2131298082;
	public static int id_2131298148 = 2131298148;
	public static int id_2131298205 = 2131298205;
	public static int id_2131298287 = 2131298287;
	public static int id_2131298369 = 2131298369;
	public static int id_2131298440 = 2131298440;
	public static int id_2131298498 = 2131298498;
	public static int id_2131298574 = 2131298574;
	public static int id_2131298634 = 2131298634;
	/**
	 * The run opens at 0x7F09000E, entry 14, and rises to 2131298635, entry 0x094B or 2379.
	 */
	public static int id_2131296270 = 2131296270;
	public static int id_2131296398 = 2131296398;
	public static int id_2131296486 = 2131296486;
	public static int id_2131296549 = 2131296549;
	public static int id_2131296614 = 2131296614;
	public static int id_2131296686 = 2131296686;
	public static int id_2131296751 = 2131296751;
	public static int id_2131296811 = 2131296811;
	public static int id_2131296867 = 2131296867;
	public static int id_2131296945 = 2131296945;
	public static int id_2131297020 = 2131297020;
	public static int id_2131297094 = 2131297094;
	public static int id_2131297158 = 2131297158;
	public static int id_2131297225 = 2131297225;
	public static int id_2131297289 = 2131297289;
	public static int id_2131297360 = 2131297360;
	public static int id_2131297422 = 2131297422;
	public static int id_2131297489 = 2131297489;
	public static int id_2131297552 = 2131297552;
	public static int id_2131297625 = 2131297625;
	public static int id_2131297698 = 2131297698;
	public static int id_2131297764 = 2131297764;
	public static int id_2131297823 = 2131297823;
	public static int id_2131297897 = 2131297897;
	public static int id_2131297952 = 2131297952;
	public static int id_2131298011 = 2131298011;
	public static int id_2131298083 = 2131298083;
	public static int id_2131298149 = 2131298149;
	public static int id_2131298206 = 2131298206;
	public static int id_2131298288 = 2131298288;
	public static int id_2131298370 = 2131298370;
	public static int id_2131298441 = 2131298441;
	public static int id_2131298501 = 2131298501;
	public static int id_2131298575 = 2131298575;
	public static int id_2131298635 = 2131298635;
	/**
	 * The run opens at 0x7F09000F, entry 15, and rises to 2131298636, entry 0x094C or 2380.
	 */
	public static int id_2131296271 = 2131296271;
	public static int id_2131296402 = 2131296402;
	public static int id_2131296488 = 2131296488;
	public static int id_2131296550 = 2131296550;
	public static int id_2131296615 = 2131296615;
	public static int id_2131296688 = 2131296688;
	public static int id_2131296752 = 2131296752;
	public static int id_2131296815 = 2131296815;
	public static int id_2131296869 = 2131296869;
	public static int id_2131296946 = 2131296946;
	public static int id_2131297021 = 2131297021;
	public static int id_2131297096 = 2131297096;
	public static int id_2131297159 = 2131297159;
	public static int id_2131297226 = 2131297226;
	public static int id_2131297290 = 2131297290;
	public static int id_2131297362 = 2131297362;
	public static int id_2131297423 = 2131297423;
	public static int id_2131297490 = 2131297490;
	public static int id_2131297553 = 2131297553;
	public static int id_2131297626 = 2131297626;
	public static int id_2131297699 = 2131297699;
	public static int id_2131297765 = 2131297765;
	public static int id_2131297828 = 2131297828;
	public static int id_2131297899 = 2131297899;
	public static int id_2131297953 = 2131297953;
	public static int id_2131298012 = 2131298012;
	public static int id_2131298084 = 2131298084;
	public static int id_2131298150 = 2131298150;
	public static int id_2131298207 = 2131298207;
	public static int id_2131298289 = 2131298289;
	public static int id_2131298371 = 2131298371;
	public static int id_2131298442 = 2131298442;
	public static int id_2131298502 = 2131298502;
	public static int id_2131298576 = 2131298576;
	public static int id_2131298636 = 2131298636;
	/**
	 * The run opens at 0x7F090010, entry 16, and rises to 2131298637, entry 0x094D or 2381.
	 */
	public static int id_2131296272 = 2131296272;
	public static int id_2131296403 = 2131296403;
	public static int id_2131296490 = 2131296490;
	public static int id_2131296557 = 2131296557;
	public static int id_2131296616 = 2131296616;
	public static int id_2131296689 = 2131296689;
	public static int id_2131296753 = 2131296753;
	public static int id_2131296816 = 2131296816;
	public static int id_2131296870 = 2131296870;
	public static int id_2131296949 = 2131296949;
	public static int id_2131297022 = 2131297022;
	public static int id_2131297097 = 2131297097;
	public static int id_2131297160 = 2131297160;
	public static int id_2131297227 = 2131297227;
	public static int id_2131297291 = 2131297291;
	public static int id_2131297363 = 2131297363;
	public static int id_2131297424 = 2131297424;
	public static int id_2131297491 = 2131297491;
	public static int id_2131297555 = 2131297555;
	public static int id_2131297627 = 2131297627;
	public static int id_2131297700 = 2131297700;
	public static int id_2131297766 = 2131297766;
	public static int id_2131297829 = 2131297829;
	public static int id_2131297900 = 2131297900;
	public static int id_2131297954 = 2131297954;
	public static int id_2131298014 = 2131298014;
	public static int id_2131298085 = 2131298085;
	public static int id_2131298151 = 2131298151;
	public static int id_2131298208 = 2131298208;
	public static int id_2131298290 = 2131298290;
	public static int id_2131298372 = 2131298372;
	public static int id_2131298443 = 2131298443;
	public static int id_2131298503 = 2131298503;
	public static int id_2131298577 = 2131298577;
	public static int id_2131298637 = 2131298637;
	/**
	 * The run opens at 0x7F090011, entry 17, and rises to 2131298638, entry 0x094E or 2382.
	 */
	public static int id_2131296273 = 2131296273;
	public static int id_2131296404 = 2131296404;
	public static int id_2131296491 = 2131296491;
	public static int id_2131296559 = 2131296559;
	public static int id_2131296617 = 2131296617;
	public static int id_2131296690 = 2131296690;
	public static int id_2131296754 = 2131296754;
	public static int id_2131296817 = 2131296817;
	public static int id_2131296871 = 2131296871;
	public static int id_2131296950 = 2131296950;
	public static int id_2131297023 = 2131297023;
	public static int id_2131297098 = 2131297098;
	public static int id_2131297161 = 2131297161;
	public static int id_2131297228 = 2131297228;
	public static int id_2131297292 = 2131297292;
	public static int id_2131297369 = 2131297369;
	public static int id_2131297425 = 2131297425;
	public static int id_2131297492 = 2131297492;
	public static int id_2131297558 = 2131297558;
	public static int id_2131297628 = 2131297628;
	public static int id_2131297701 = 2131297701;
	public static int id_2131297767 = 2131297767;
	public static int id_2131297830 = 2131297830;
	public static int id_2131297901 = 2131297901;
	public static int id_2131297955 = 2131297955;
	public static int id_2131298015 = 2131298015;
	public static int id_2131298086 = 2131298086;
	public static int id_2131298152 = 2131298152;
	public static int id_2131298209 = 2131298209;
	public static int id_2131298292 = 2131298292;
	public static int id_2131298373 = 2131298373;
	public static int id_2131298444 = 2131298444;
	public static int id_2131298504 = 2131298504;
	public static int id_2131298578 = 2131298578;
	public static int id_2131298638 = 2131298638;
	/**
	 * The run opens at 0x7F090012, entry 18, and rises to 2131298639, entry 0x094F or 2383. It
	 * holds 34 fields, while the runs on either side hold 35.
	 */
	public static int id_2131296274 = 2131296274;
	public static int id_2131296420 = 2131296420;
	public static int id_2131296492 = 2131296492;
	public static int id_2131296560 = 2131296560;
	public static int id_2131296618 = 2131296618;
	public static int id_2131296691 = 2131296691;
	public static int id_2131296755 = 2131296755;
	public static int id_2131296818 = 2131296818;
	public static int id_2131296872 = 2131296872;
	public static int id_2131296952 = 2131296952;
	public static int id_2131297024 = 2131297024;
	public static int id_2131297099 = 2131297099;
	public static int id_2131297162 = 2131297162;
	public static int id_2131297229 = 2131297229;
	public static int id_2131297297 = 2131297297;
	public static int id_2131297370 = 2131297370;
	public static int id_2131297426 = 2131297426;
	public static int id_2131297494 = 2131297494;
	public static int id_2131297559 = 2131297559;
	public static int id_2131297632 = 2131297632;
	public static int id_2131297703 = 2131297703;
	public static int id_2131297768 = 2131297768;
	public static int id_2131297831 = 2131297831;
	public static int id_2131297902 = 2131297902;
	public static int id_2131297956 = 2131297956;
	public static int id_2131298016 = 2131298016;
	public static int id_2131298087 = 2131298087;
	public static int id_2131298153 = 2131298153;
	public static int id_2131298210 = 2131298210;
	public static int id_2131298295 = 2131298295;
	public static int id_2131298445 = 2131298445;
	public static int id_2131298505 = 2131298505;
	public static int id_2131298579 = 2131298579;
	public static int id_2131298639 = 2131298639;
	/**
	 * The run opens at 0x7F090013, entry 19, and rises to 2131298640, entry 0x0950 or 2384.
	 */
	public static int id_2131296275 = 2131296275;
	public static int id_2131296421 = 2131296421;
	public static int id_2131296494 = 2131296494;
	public static int id_2131296561 = 2131296561;
	public static int id_2131296619 = 2131296619;
	public static int id_2131296692 = 2131296692;
	public static int id_2131296756 = 2131296756;
	public static int id_2131296819 = 2131296819;
	public static int id_2131296873 = 2131296873;
	public static int id_2131296954 = 2131296954;
	public static int id_2131297025 = 2131297025;
	public static int id_2131297100 = 2131297100;
	public static int id_2131297163 = 2131297163;
	public static int id_2131297230 = 2131297230;
	public static int id_2131297298 = 2131297298;
	public static int id_2131297371 = 2131297371;
	public static int id_2131297427 = 2131297427;
	public static int id_2131297495 = 2131297495;
	public static int id_2131297560 = 2131297560;
	public static int id_2131297633 = 2131297633;
	public static int id_2131297704 = 2131297704;
	public static int id_2131297769 = 2131297769;
	public static int id_2131297832 = 2131297832;
	public static int id_2131297903 = 2131297903;
	public static int id_2131297957 = 2131297957;
	public static int id_2131298017 = 2131298017;
	public static int id_2131298088 = 2131298088;
	public static int id_2131298154 = 2131298154;
	public static int id_2131298211 = 2131298211;
	public static int id_2131298296 = 2131298296;
	public static int id_2131298374 = 2131298374;
	public static int id_2131298446 = 2131298446;
	public static int id_2131298506 = 2131298506;
	public static int id_2131298580 = 2131298580;
	public static int id_2131298640 = 2131298640;
	/**
	 * The run opens at 0x7F090014, entry 20, and rises to 2131298641, entry 0x0951 or 2385.
	 */
	public static int id_2131296276 = 2131296276;
	public static int id_2131296422 = 2131296422;
	public static int id_2131296495 = 2131296495;
	public static int id_2131296562 = 2131296562;
	public static int id_2131296620 = 2131296620;
	public static int id_2131296693 = 2131296693;
	public static int id_2131296757 = 2131296757;
	public static int id_2131296820 = 2131296820;
	public static int id_2131296874 = 2131296874;
	public static int id_2131296955 = 2131296955;
	public static int id_2131297026 = 2131297026;
	public static int id_2131297102 = 2131297102;
	public static int id_2131297164 = 2131297164;
	public static int id_2131297231 = 2131297231;
	public static int id_2131297299 = 2131297299;
	public static int id_2131297372 = 2131297372;
	public static int id_2131297428 = 2131297428;
	public static int id_2131297496 = 2131297496;
	public static int id_2131297561 = 2131297561;
	public static int id_2131297634 = 2131297634;
	public static int id_2131297707 = 2131297707;
	public static int id_2131297770 = 2131297770;
	public static int id_2131297833 = 2131297833;
	public static int id_2131297904 = 2131297904;
	public static int id_2131297958 = 2131297958;
	public static int id_2131298018 = 2131298018;
	public static int id_2131298089 = 2131298089;
	public static int id_2131298156 = 2131298156;
	public static int id_2131298212 = 2131298212;
	public static int id_2131298297 = 2131298297;
	public static int id_2131298375 = 2131298375;
	public static int id_2131298447 = 2131298447;
	public static int id_2131298507 = 2131298507;
	public static int id_2131298581 = 2131298581;
	public static int id_2131298641 = 2131298641;
	/**
	 * The opening entry jumps by five, to 0x7F090019 or 25. The run ends at 2131298642, entry
	 * 0x0952 or 2386.
	 */
	public static int id_2131296281 = 2131296281;
	public static int id_2131296424 = 2131296424;
	public static int id_2131296497 = 2131296497;
	public static int id_2131296564 = 2131296564;
	public static int id_2131296622 = 2131296622;
	public static int id_2131296694 = 2131296694;
	public static int id_2131296758 = 2131296758;
	public static int id_2131296821 = 2131296821;
	public static int id_2131296875 = 2131296875;
	public static int id_2131296960 = 2131296960;
	public static int id_2131297027 = 2131297027;
	public static int id_2131297104 = 2131297104;
	public static int id_2131297165 = 2131297165;
	public static int id_2131297232 = 2131297232;
	public static int id_2131297300 = 2131297300;
	public static int id_2131297373 = 2131297373;
	public static int id_2131297429 = 2131297429;
	public static int id_2131297497 = 2131297497;
	public static int id_2131297562 = 2131297562;
	public static int id_2131297636 = 2131297636;
	public static int id_2131297708 = 2131297708;
	public static int id_2131297771 = 2131297771;
	public static int id_2131297834 = 2131297834;
	public static int id_2131297905 = 2131297905;
	public static int id_2131297959 = 2131297959;
	public static int id_2131298019 = 2131298019;
	public static int id_2131298090 = 2131298090;
	public static int id_2131298157 = 2131298157;
	public static int id_2131298220 = 2131298220;
	public static int id_2131298299 = 2131298299;
	public static int id_2131298376 = 2131298376;
	public static int id_2131298448 = 2131298448;
	public static int id_2131298508 = 2131298508;
	public static int id_2131298582 = 2131298582;
	public static int id_2131298642 = 2131298642;
	/**
	 * The run opens at 0x7F09001A, entry 26. It ends at 2131298648, entry 0x0958 or 2392, six
	 * above the previous end.
	 */
	public static int id_2131296282 = 2131296282;
	public static int id_2131296425 = 2131296425;
	public static int id_2131296498 = 2131296498;
	public static int id_2131296565 = 2131296565;
	public static int id_2131296623 = 2131296623;
	public static int id_2131296695 = 2131296695;
	public static int id_2131296759 = 2131296759;
	public static int id_2131296822 = 2131296822;
	public static int id_2131296876 = 2131296876;
	public static int id_2131296961 = 2131296961;
	public static int id_2131297029 = 2131297029;
	public static int id_2131297105 = 2131297105;
	public static int id_2131297166 = 2131297166;
	public static int id_2131297233 = 2131297233;
	public static int id_2131297303 = 2131297303;
	public static int id_2131297374 = 2131297374;
	public static int id_2131297430 = 2131297430;
	public static int id_2131297498 = 2131297498;
	public static int id_2131297563 = 2131297563;
	public static int id_2131297637 = 2131297637;
	public static int id_2131297709 = 2131297709;
	public static int id_2131297772 = 2131297772;
	public static int id_2131297835 = 2131297835;
	public static int id_2131297906 = 2131297906;
	public static int id_2131297960 = 2131297960;
	public static int id_2131298020 = 2131298020;
	public static int id_2131298091 = 2131298091;
	public static int id_2131298158 = 2131298158;
	public static int id_2131298223 = 2131298223;
	public static int id_2131298300 = 2131298300;
	public static int id_2131298377 = 2131298377;
	public static int id_2131298449 = 2131298449;
	public static int id_2131298509 = 2131298509;
	public static int id_2131298583 = 2131298583;
	public static int id_2131298648 = 2131298648;
	/**
	 * The run opens at 0x7F09001B, entry 27, and rises to 2131298651, entry 0x095B or 2395.
	 */
	public static int id_2131296283 = 2131296283;
	public static int id_2131296426 = 2131296426;
	public static int id_2131296499 = 2131296499;
	public static int id_2131296570 = 2131296570;
	public static int id_2131296624 = 2131296624;
	public static int id_2131296696 = 2131296696;
	public static int id_2131296760 = 2131296760;
	public static int id_2131296823 = 2131296823;
	public static int id_2131296877 = 2131296877;
	public static int id_2131296962 = 2131296962;
	public static int id_2131297031 = 2131297031;
	public static int id_2131297106 = 2131297106;
	public static int id_2131297167 = 2131297167;
	public static int id_2131297234 = 2131297234;
	public static int id_2131297304 = 2131297304;
	public static int id_2131297375 = 2131297375;
	public static int id_2131297431 = 2131297431;
	public static int id_2131297499 = 2131297499;
	public static int id_2131297564 = 2131297564;
	public static int id_2131297638 = 2131297638;
	public static int id_2131297710 = 2131297710;
	public static int id_2131297775 = 2131297775;
	public static int id_2131297836 = 2131297836;
	public static int id_2131297907 = 2131297907;
	public static int id_2131297961 = 2131297961;
	public static int id_2131298021 = 2131298021;
	public static int id_2131298092 = 2131298092;
	public static int id_2131298159 = 2131298159;
	public static int id_2131298224 = 2131298224;
	public static int id_2131298301 = 2131298301;
	public static int id_2131298378 = 2131298378;
	public static int id_2131298450 = 2131298450;
	public static int id_2131298510 = 2131298510;
	public static int id_2131298584 = 2131298584;
	public static int id_2131298651 = 2131298651;
	/**
	 * The opening entry leaps from 27 to 0x7F090054, or 84. The run rises to 2131298652, entry
	 * 0x095C or 2396.
	 */
	public static int id_2131296340 = 2131296340;
	public static int id_2131296427 = 2131296427;
	public static int id_2131296502 = 2131296502;
	public static int id_2131296571 = 2131296571;
	public static int id_2131296625 = 2131296625;
	public static int id_2131296697 = 2131296697;
	public static int id_2131296761 = 2131296761;
	public static int id_2131296824 = 2131296824;
	public static int id_2131296878 = 2131296878;
	public static int id_2131296963 = 2131296963;
	public static int id_2131297032 = 2131297032;
	public static int id_2131297108 = 2131297108;
	public static int id_2131297168 = 2131297168;
	public static int id_2131297235 = 2131297235;
	public static int id_2131297305 = 2131297305;
	public static int id_2131297376 = 2131297376;
	public static int id_2131297433 = 2131297433;
	public static int id_2131297500 = 2131297500;
	public static int id_2131297565 = 2131297565;
	public static int id_2131297639 = 2131297639;
	public static int id_2131297711 = 2131297711;
	public static int id_2131297776 = 2131297776;
	public static int id_2131297837 = 2131297837;
	public static int id_2131297908 = 2131297908;
	public static int id_2131297962 = 2131297962;
	public static int id_2131298022 = 2131298022;
	public static int id_2131298093 = 2131298093;
	public static int id_2131298161 = 2131298161;
	public static int id_2131298225 = 2131298225;
	public static int id_2131298303 = 2131298303;
	public static int id_2131298379 = 2131298379;
	public static int id_2131298451 = 2131298451;
	public static int id_2131298511 = 2131298511;
	public static int id_2131298585 = 2131298585;
	public static int id_2131298652 = 2131298652;
	/**
	 * The run opens at 0x7F090057, entry 87, and rises to 2131298653, entry 0x095D or 2397.
	 */
	public static int id_2131296343 = 2131296343;
	public static int id_2131296429 = 2131296429;
	public static int id_2131296503 = 2131296503;
	public static int id_2131296572 = 2131296572;
	public static int id_2131296626 = 2131296626;
	public static int id_2131296698 = 2131296698;
	public static int id_2131296762 = 2131296762;
	public static int id_2131296825 = 2131296825;
	public static int id_2131296879 = 2131296879;
	public static int id_2131296964 = 2131296964;
	public static int id_2131297033 = 2131297033;
	public static int id_2131297109 = 2131297109;
	public static int id_2131297169 = 2131297169;
	public static int id_2131297236 = 2131297236;
	public static int id_2131297306 = 2131297306;
	public static int id_2131297377 = 2131297377;
	public static int id_2131297434 = 2131297434;
	public static int id_2131297502 = 2131297502;
	public static int id_2131297566 = 2131297566;
	public static int id_2131297640 = 2131297640;
	public static int id_2131297712 = 2131297712;
	public static int id_2131297777 = 2131297777;
	public static int id_2131297838 = 2131297838;
	public static int id_2131297909 = 2131297909;
	public static int id_2131297963 = 2131297963;
	public static int id_2131298023 = 2131298023;
	public static int id_2131298096 = 2131298096;
	public static int id_2131298162 = 2131298162;
	public static int id_2131298227 = 2131298227;
	public static int id_2131298305 = 2131298305;
	public static int id_2131298380 = 2131298380;
	public static int id_2131298452 = 2131298452;
	public static int id_2131298512 = 2131298512;
	public static int id_2131298586 = 2131298586;
	public static int id_2131298653 = 2131298653;
	/**
	 * The run opens at 0x7F090059, entry 89, and rises to 2131298655, entry 0x095F or 2399.
	 */
	public static int id_2131296345 = 2131296345;
	public static int id_2131296430 = 2131296430;
	public static int id_2131296504 = 2131296504;
	public static int id_2131296573 = 2131296573;
	public static int id_2131296627 = 2131296627;
	public static int id_2131296699 = 2131296699;
	public static int id_2131296764 = 2131296764;
	public static int id_2131296826 = 2131296826;
	public static int id_2131296880 = 2131296880;
	public static int id_2131296965 = 2131296965;
	public static int id_2131297034 = 2131297034;
	public static int id_2131297110 = 2131297110;
	public static int id_2131297170 = 2131297170;
	public static int id_2131297237 = 2131297237;
	public static int id_2131297308 = 2131297308;
	public static int id_2131297378 = 2131297378;
	public static int id_2131297438 = 2131297438;
	public static int id_2131297503 = 2131297503;
	public static int id_2131297567 = 2131297567;
	public static int id_2131297641 = 2131297641;
	public static int id_2131297713 = 2131297713;
	public static int id_2131297778 = 2131297778;
	public static int id_2131297842 = 2131297842;
	public static int id_2131297910 = 2131297910;
	public static int id_2131297964 = 2131297964;
	public static int id_2131298024 = 2131298024;
	public static int id_2131298097 = 2131298097;
	public static int id_2131298163 = 2131298163;
	public static int id_2131298228 = 2131298228;
	public static int id_2131298307 = 2131298307;
	public static int id_2131298381 = 2131298381;
	public static int id_2131298453 = 2131298453;
	public static int id_2131298513 = 2131298513;
	public static int id_2131298588 = 2131298588;
	public static int id_2131298655 = 2131298655;
	/**
	 * The run opens at 0x7F09005A, entry 90, and ends at the class's largest value, 2131298657.
	 */
	public static int id_2131296346 = 2131296346;
	public static int id_2131296431 = 2131296431;
	public static int id_2131296505 = 2131296505;
	public static int id_2131296574 = 2131296574;
	public static int id_2131296628 = 2131296628;
	public static int id_2131296700 = 2131296700;
	public static int id_2131296766 = 2131296766;
	public static int id_2131296827 = 2131296827;
	public static int id_2131296881 = 2131296881;
	public static int id_2131296969 = 2131296969;
	public static int id_2131297038 = 2131297038;
	public static int id_2131297111 = 2131297111;
	public static int id_2131297171 = 2131297171;
	public static int id_2131297238 = 2131297238;
	public static int id_2131297309 = 2131297309;
	public static int id_2131297379 = 2131297379;
	public static int id_2131297439 = 2131297439;
	public static int id_2131297504 = 2131297504;
	public static int id_2131297569 = 2131297569;
	public static int id_2131297643 = 2131297643;
	public static int id_2131297715 = 2131297715;
	public static int id_2131297779 = 2131297779;
	public static int id_2131297844 = 2131297844;
	public static int id_2131297911 = 2131297911;
	public static int id_2131297965 = 2131297965;
	public static int id_2131298025 = 2131298025;
	public static int id_2131298098 = 2131298098;
	public static int id_2131298164 = 2131298164;
	public static int id_2131298229 = 2131298229;
	public static int id_2131298308 = 2131298308;
	public static int id_2131298382 = 2131298382;
	public static int id_2131298454 = 2131298454;
	public static int id_2131298514 = 2131298514;
	public static int id_2131298589 = 2131298589;
	/**
	 * At 2131298657, or 0x7F090961 with entry index 2401, this is the largest value in the class.
	 * It is 16184990 below Integer.MAX_VALUE of 2147483647. Because the top byte is 0x7F, the sign
	 * bit stays clear, so every value here is positive. All values run from 0x7F090003 to
	 * 0x7F090961, so every one shares package byte 0x7F and type byte 0x09, and only the low 16
	 * bits differ.
	 */
	public static int id_2131298657 = 2131298657;
	/**
	 * The run opens at 0x7F09005B, entry 91. It holds 34 fields and tops out lower than the runs
	 * before it, at 2131298590, entry 0x091E or 2334.
	 */
	public static int id_2131296347 = 2131296347;
	public static int id_2131296432 = 2131296432;
	public static int id_2131296506 = 2131296506;
	public static int id_2131296575 = 2131296575;
	public static int id_2131296630 = 2131296630;
	public static int id_2131296701 = 2131296701;
	public static int id_2131296767 = 2131296767;
	public static int id_2131296828 = 2131296828;
	public static int id_2131296886 = 2131296886;
	public static int id_2131296970 = 2131296970;
	public static int id_2131297039 = 2131297039;
	public static int id_2131297112 = 2131297112;
	public static int id_2131297172 = 2131297172;
	public static int id_2131297239 = 2131297239;
	public static int id_2131297310 = 2131297310;
	public static int id_2131297380 = 2131297380;
	public static int id_2131297440 = 2131297440;
	public static int id_2131297505 = 2131297505;
	public static int id_2131297570 = 2131297570;
	public static int id_2131297646 = 2131297646;
	public static int id_2131297716 = 2131297716;
	public static int id_2131297780 = 2131297780;
	public static int id_2131297846 = 2131297846;
	public static int id_2131297912 = 2131297912;
	public static int id_2131297966 = 2131297966;
	public static int id_2131298026 = 2131298026;
	public static int id_2131298099 = 2131298099;
	public static int id_2131298165 = 2131298165;
	public static int id_2131298231 = 2131298231;
	public static int id_2131298309 = 2131298309;
	public static int id_2131298384 = 2131298384;
	public static int id_2131298455 = 2131298455;
	public static int id_2131298515 = 2131298515;
	public static int id_2131298590 = 2131298590;
	/**
	 * The run opens at 0x7F09005C, entry 92, and rises to 2131298591, entry 0x091F or 2335.
	 */
	public static int id_2131296348 = 2131296348;
	public static int id_2131296433 = 2131296433;
	public static int id_2131296507 = 2131296507;
	public static int id_2131296576 = 2131296576;
	public static int id_2131296631 = 2131296631;
	public static int id_2131296702 = 2131296702;
	public static int id_2131296768 = 2131296768;
	public static int id_2131296829 = 2131296829;
	public static int id_2131296887 = 2131296887;
	public static int id_2131296971 = 2131296971;
	public static int id_2131297040 = 2131297040;
	public static int id_2131297113 = 2131297113;
	public static int id_2131297173 = 2131297173;
	public static int id_2131297240 = 2131297240;
	public static int id_2131297311 = 2131297311;
	public static int id_2131297381 = 2131297381;
	public static int id_2131297442 = 2131297442;
	public static int id_2131297507 = 2131297507;
	public static int id_2131297571 = 2131297571;
	public static int id_2131297647 = 2131297647;
	public static int id_2131297717 = 2131297717;
	public static int id_2131297782 = 2131297782;
	public static int id_2131297847 = 2131297847;
	public static int id_2131297913 = 2131297913;
	public static int id_2131297967 = 2131297967;
	public static int id_2131298030 = 2131298030;
	public static int id_2131298100 = 2131298100;
	public static int id_2131298166 = 2131298166;
	public static int id_2131298232 = 2131298232;
	public static int id_2131298310 = 2131298310;
	public static int id_2131298386 = 2131298386;
	public static int id_2131298456 = 2131298456;
	public static int id_2131298516 = 2131298516;
	public static int id_2131298591 = 2131298591;
	/**
	 * The run opens at 0x7F09005D, entry 93, and rises to 2131298592, entry 0x0920 or 2336.
	 */
	public static int id_2131296349 = 2131296349;
	public static int id_2131296434 = 2131296434;
	public static int id_2131296508 = 2131296508;
	public static int id_2131296577 = 2131296577;
	public static int id_2131296632 = 2131296632;
	public static int id_2131296703 = 2131296703;
	public static int id_2131296769 = 2131296769;
	public static int id_2131296830 = 2131296830;
	public static int id_2131296889 = 2131296889;
	public static int id_2131296972 = 2131296972;
	public static int id_2131297041 = 2131297041;
	public static int id_2131297114 = 2131297114;
	public static int id_2131297175 = 2131297175;
	public static int id_2131297241 = 2131297241;
	public static int id_2131297312 = 2131297312;
	public static int id_2131297382 = 2131297382;
	public static int id_2131297446 = 2131297446;
	public static int id_2131297508 = 2131297508;
	public static int id_2131297573 = 2131297573;
	public static int id_2131297648 = 2131297648;
	public static int id_2131297718 = 2131297718;
	public static int id_2131297783 = 2131297783;
	public static int id_2131297848 = 2131297848;
	public static int id_2131297914 = 2131297914;
	public static int id_2131297968 = 2131297968;
	public static int id_2131298031 = 2131298031;
	public static int id_2131298101 = 2131298101;
	public static int id_2131298167 = 2131298167;
	public static int id_2131298234 = 2131298234;
	public static int id_2131298311 = 2131298311;
	public static int id_2131298388 = 2131298388;
	public static int id_2131298457 = 2131298457;
	public static int id_2131298517 = 2131298517;
	public static int id_2131298592 = 2131298592;
	/**
	 * The run opens at 0x7F09005F, entry 95, and rises to 2131298593, entry 0x0921 or 2337.
	 */
	public static int id_2131296351 = 2131296351;
	public static int id_2131296436 = 2131296436;
	public static int id_2131296509 = 2131296509;
	public static int id_2131296578 = 2131296578;
	public static int id_2131296635 = 2131296635;
	public static int id_2131296704 = 2131296704;
	public static int id_2131296770 = 2131296770;
	public static int id_2131296831 = 2131296831;
	public static int id_2131296891 = 2131296891;
	public static int id_2131296973 = 2131296973;
	public static int id_2131297042 = 2131297042;
	public static int id_2131297116 = 2131297116;
	public static int id_2131297176 = 2131297176;
	public static int id_2131297242 = 2131297242;
	public static int id_2131297313 = 2131297313;
	public static int id_2131297383 = 2131297383;
	public static int id_2131297448 = 2131297448;
	public static int id_2131297509 = 2131297509;
	public static int id_2131297574 = 2131297574;
	public static int id_2131297649 = 2131297649;
	public static int id_2131297719 = 2131297719;
	public static int id_2131297784 = 2131297784;
	public static int id_2131297850 = 2131297850;
	public static int id_2131297915 = 2131297915;
	public static int id_2131297969 = 2131297969;
	public static int id_2131298032 = 2131298032;
	public static int id_2131298102 = 2131298102;
	public static int id_2131298168 = 2131298168;
	public static int id_2131298246 = 2131298246;
	public static int id_2131298312 = 2131298312;
	public static int id_2131298389 = 2131298389;
	public static int id_2131298458 = 2131298458;
	public static int id_2131298518 = 2131298518;
	public static int id_2131298593 = 2131298593;
	/**
	 * The run opens at 0x7F090060, entry 96, and rises to 2131298594, entry 0x0922 or 2338.
	 */
	public static int id_2131296352 = 2131296352;
	public static int id_2131296437 = 2131296437;
	public static int id_2131296510 = 2131296510;
	public static int id_2131296579 = 2131296579;
	public static int id_2131296636 = 2131296636;
	public static int id_2131296705 = 2131296705;
	public static int id_2131296771 = 2131296771;
	public static int id_2131296832 = 2131296832;
	public static int id_2131296892 = 2131296892;
	public static int id_2131296974 = 2131296974;
	public static int id_2131297043 = 2131297043;
	public static int id_2131297118 = 2131297118;
	public static int id_2131297178 = 2131297178;
	public static int id_2131297243 = 2131297243;
	public static int id_2131297314 = 2131297314;
	public static int id_2131297384 = 2131297384;
	public static int id_2131297449 = 2131297449;
	public static int id_2131297511 = 2131297511;
	public static int id_2131297575 = 2131297575;
	public static int id_2131297650 = 2131297650;
	public static int id_2131297720 = 2131297720;
	public static int id_2131297786 = 2131297786;
	public static int id_2131297851 = 2131297851;
	public static int id_2131297916 = 2131297916;
	public static int id_2131297970 = 2131297970;
	public static int id_2131298033 = 2131298033;
	public static int id_2131298103 = 2131298103;
	public static int id_2131298169 = 2131298169;
	public static int id_2131298249 = 2131298249;
	public static int id_2131298313 = 2131298313;
	public static int id_2131298392 = 2131298392;
	public static int id_2131298459 = 2131298459;
	public static int id_2131298519 = 2131298519;
	public static int id_2131298594 = 2131298594;
	/**
	 * The run opens at 0x7F090061, entry 97, and rises to 2131298595, entry 0x0923 or 2339.
	 */
	public static int id_2131296353 = 2131296353;
	public static int id_2131296438 = 2131296438;
	public static int id_2131296511 = 2131296511;
	public static int id_2131296580 = 2131296580;
	public static int id_2131296637 = 2131296637;
	public static int id_2131296706 = 2131296706;
	public static int id_2131296772 = 2131296772;
	public static int id_2131296833 = 2131296833;
	public static int id_2131296893 = 2131296893;
	public static int id_2131296976 = 2131296976;
	public static int id_2131297044 = 2131297044;
	public static int id_2131297119 = 2131297119;
	public static int id_2131297180 = 2131297180;
	public static int id_2131297244 = 2131297244;
	public static int id_2131297315 = 2131297315;
	public static int id_2131297385 = 2131297385;
	public static int id_2131297450 = 2131297450;
	public static int id_2131297512 = 2131297512;
	public static int id_2131297576 = 2131297576;
	public static int id_2131297652 = 2131297652;
	public static int id_2131297721 = 2131297721;
	public static int id_2131297787 = 2131297787;
	public static int id_2131297852 = 2131297852;
	public static int id_2131297917 = 2131297917;
	public static int id_2131297971 = 2131297971;
	public static int id_2131298034 = 2131298034;
	public static int id_2131298106 = 2131298106;
	public static int id_2131298170 = 2131298170;
	public static int id_2131298250 = 2131298250;
	public static int id_2131298314 = 2131298314;
	public static int id_2131298393 = 2131298393;
	public static int id_2131298460 = 2131298460;
	public static int id_2131298520 = 2131298520;
	public static int id_2131298595 = 2131298595;
	/**
	 * The run opens at 0x7F090062, entry 98, and rises to 2131298599, entry 0x0927 or 2343.
	 */
	public static int id_2131296354 = 2131296354;
	public static int id_2131296441 = 2131296441;
	public static int id_2131296515 = 2131296515;
	public static int id_2131296581 = 2131296581;
	public static int id_2131296638 = 2131296638;
	public static int id_2131296707 = 2131296707;
	public static int id_2131296773 = 2131296773;
	public static int id_2131296834 = 2131296834;
	public static int id_2131296894 = 2131296894;
	public static int id_2131296978 = 2131296978;
	public static int id_2131297045 = 2131297045;
	public static int id_2131297120 = 2131297120;
	public static int id_2131297181 = 2131297181;
	public static int id_2131297245 = 2131297245;
	public static int id_2131297316 = 2131297316;
	public static int id_2131297386 = 2131297386;
	public static int id_2131297451 = 2131297451;
	public static int id_2131297514 = 2131297514;
	public static int id_2131297577 = 2131297577;
	public static int id_2131297654 = 2131297654;
	public static int id_2131297722 = 2131297722;
	public static int id_2131297788 = 2131297788;
	public static int id_2131297854 = 2131297854;
	public static int id_2131297918 = 2131297918;
	public static int id_2131297972 = 2131297972;
	public static int id_2131298035 = 2131298035;
	public static int id_2131298107 = 2131298107;
	public static int id_2131298171 = 2131298171;
	public static int id_2131298251 = 2131298251;
	public static int id_2131298315 = 2131298315;
	public static int id_2131298394 = 2131298394;
	public static int id_2131298461 = 2131298461;
	public static int id_2131298521 = 2131298521;
	public static int id_2131298599 = 2131298599;
	/**
	 * The last run opens at 0x7F090063, entry 99. That is one below the first field's entry 100,
	 * so the opening values of all the runs together cover entries 3 to 128 without repeating.
	 */
	public static int id_2131296355 = 2131296355;
	public static int id_2131296442 = 2131296442;
	public static int id_2131296516 = 2131296516;
	public static int id_2131296582 = 2131296582;
	public static int id_2131296639 = 2131296639;
	public static int id_2131296708 = 2131296708;
	public static int id_2131296774 = 2131296774;
	public static int id_2131296835 = 2131296835;
	public static int id_2131296895 = 2131296895;
	public static int id_2131296979 = 2131296979;
	public static int id_2131297047 = 2131297047;
	public static int id_2131297121 = 2131297121;
	public static int id_2131297182 = 2131297182;
	public static int id_2131297246 = 2131297246;
	public static int id_2131297317 = 2131297317;
	public static int id_2131297387 = 2131297387;
	public static int id_2131297452 = 2131297452;
	public static int id_2131297515 = 2131297515;
	public static int id_2131297578 = 2131297578;
	public static int id_2131297655 = 2131297655;
	public static int id_2131297723 = 2131297723;
	public static int id_2131297789 = 2131297789;
	public static int id_2131297855 = 2131297855;
	public static int id_2131297919 = 2131297919;
	public static int id_2131297973 = 2131297973;
	public static int id_2131298037 = 2131298037;
	public static int id_2131298108 = 2131298108;
	public static int id_2131298172 = 2131298172;
	public static int id_2131298252 = 2131298252;
	public static int id_2131298316 = 2131298316;
	public static int id_2131298401 = 2131298401;
	public static int id_2131298462 = 2131298462;
	public static int id_2131298522 = 2131298522;
	/**
	 * The final field, 2131298600 or entry 0x0928 (2344), is not the largest value in the class. A
	 * reader that takes the last declared field as the upper bound would miss 2131298657.
	 */
	public static int id_2131298600 = 2131298600;
}
